/*
 * Defines the public events posted for armory actions on the NeoForge event bus. The abstract base
 * holds the player who triggered the action, and each nested final subclass adds the data for one
 * action: summoning a set onto a wearer, a piece docking into a slot, deploying a set as wingmen,
 * or commanding wingmen. Summon, WingmanDeploy and WingmanCommand implement ICancellableEvent, so
 * a listener can cancel them to refuse the request. PieceDocked is not cancellable and only
 * reports a docking that has already finished. Every field is final and set once in the
 * constructor.
 */
package com.beldaria.singularity_iteration.core.api.armory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/**
 * armory 相关公共事件的基类，携带触发事件的玩家。
 */
public abstract class ArmoryEvent extends Event {

    /**
     * Shared by every subclass through getPlayer; no subclass stores its own copy of the player.
     */
    private final Player player;

    protected ArmoryEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * 公共事件：欲令 armory 的装备套 set 以 wearer 为架，覆盖 slots 中的槽位。
     * 取消 = 不接受该次命令。
     */
    public static final class Summon extends ArmoryEvent implements ICancellableEvent {

        private final LivingEntity wearer;
        private final BlockPos armory;
        private final int set;
        private final List<EquipmentSlot> slots;

        public Summon(Player player, LivingEntity wearer, BlockPos armory, int set,
                List<EquipmentSlot> slots) {
            super(player);
            this.wearer = wearer;
            this.armory = armory;
            this.set = set;
            // List.copyOf makes an unmodifiable copy, so later changes to the caller's list never
            // reach listeners and listeners cannot change getSlots. A null list or a null element
            // throws NullPointerException here.
            this.slots = List.copyOf(slots);
        }

        public LivingEntity getWearer() {
            return wearer;
        }

        public BlockPos getArmory() {
            return armory;
        }

        public int getSet() {
            return set;
        }

        public List<EquipmentSlot> getSlots() {
            return slots;
        }
    }

    /**
     * 装备件在 wearer 的某个槽位上对接完成。
     */
    public static final class PieceDocked extends ArmoryEvent {

        private final LivingEntity wearer;
        private final EquipmentSlot slot;
        private final ItemStack stack;

        public PieceDocked(Player player, LivingEntity wearer, EquipmentSlot slot, ItemStack stack) {
            super(player);
            this.wearer = wearer;
            this.slot = slot;
            // Unlike the slot list in Summon, the stack is not copied, so listeners get the same
            // ItemStack instance the caller passed in.
            this.stack = stack;
        }

        public LivingEntity getWearer() {
            return wearer;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public ItemStack getStack() {
            return stack;
        }
    }

    /**
     * 公共事件：玩家欲将 armory 中的装备套 set 按 mode 部署为僚机。
     * 取消 = 拒绝本次部署。
     */
    public static final class WingmanDeploy extends ArmoryEvent implements ICancellableEvent {

        private final BlockPos armory;
        private final int set;
        /**
         * Stored as given; this class does not check mode against any fixed set of values.
         */
        private final String mode;

        public WingmanDeploy(Player player, BlockPos armory, int set, String mode) {
            super(player);
            this.armory = armory;
            this.set = set;
            this.mode = mode;
        }

        public BlockPos getArmory() {
            return armory;
        }

        public int getSet() {
            return set;
        }

        public String getMode() {
            return mode;
        }
    }

    /**
     * 公共事件：玩家欲对 wingmen 个僚机下达命令 order，可附带目标点或目标实体。
     * 取消 = 拒绝本次命令。
     */
    public static final class WingmanCommand extends ArmoryEvent implements ICancellableEvent {

        private final String order;
        /**
         * The count is taken as passed, with no range check here, so zero or a negative number
         * reaches listeners unchanged.
         */
        private final int wingmen;
        /**
         * Either point or target, or both, may be null, so listeners must check before using them.
         */
        @Nullable
        private final Vec3 point;
        @Nullable
        private final Entity target;

        public WingmanCommand(Player player, String order, int wingmen,
                @Nullable Vec3 point, @Nullable Entity target) {
            super(player);
            this.order = order;
            this.wingmen = wingmen;
            this.point = point;
            this.target = target;
        }

        public String getOrder() {
            return order;
        }

        public int getWingmen() {
            return wingmen;
        }

        @Nullable
        public Vec3 getPoint() {
            return point;
        }

        @Nullable
        public Entity getTarget() {
            return target;
        }
    }
}
