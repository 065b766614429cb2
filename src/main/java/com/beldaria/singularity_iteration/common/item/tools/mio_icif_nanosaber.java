package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.core.api.tool.ToggleableElectricTool;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The Nano Saber: an electric blade switched on and off (by the tool-toggle key, through {@link ToolTogglePacket}).
 * Switched on, it adds {@link #ACTIVE_BONUS} to a hit and draws {@link #EU_PER_TICK} EU a tick while carried, switching
 * itself off when the charge runs short; a hit costs {@link #EU_PER_HIT} EU. The state is kept in the stack's custom data.
 */
public class mio_icif_nanosaber extends mio_icif_tool_elc implements ToggleableElectricTool {
    public static final int MAX_ENERGY = 160_000;
    public static final long EU_PER_TICK = 16L;
    public static final long EU_PER_HIT = 400L;
    public static final float ACTIVE_BONUS = 16.0F;
    private static final String ACTIVE = "active";

    public mio_icif_nanosaber(Properties properties) {
        // Stacks to 1 because the on/off state lives in each stack's custom data.
        super(properties.stacksTo(1), MAX_ENERGY, 0, "nanosaber", 512, (int) EU_PER_HIT, 3);
    }

    public static boolean isActive(ItemStack stack) {
        // A stack with no custom data or no key reads as switched off.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(ACTIVE);
    }

    public static void setActive(ItemStack stack, boolean active) {
        // Custom data is read as a copy and written back as a new component. Editing the copy
        // alone would not change the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(ACTIVE, active);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        // The bonus follows the attacker's main-hand stack, so damage from a non-living source
        // gets none.
        return source.getEntity() instanceof LivingEntity attacker && isActive(attacker.getItemBySlot(EquipmentSlot.MAINHAND)) ? ACTIVE_BONUS : 0.0F;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The hit cost is charged only while the saber is on. If the charge is short, it switches
        // off, but this hit has already received the bonus.
        if (isActive(stack) && !consumeEnergy(stack, EU_PER_HIT)) {
            setActive(stack, false);
        }
        return true;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Runs only on the server, every tick while in an inventory. At 16 EU a tick, a full
        // 160,000 EU lasts 10,000 ticks, or 500 seconds, without any hits.
        if (!level.isClientSide() && isActive(stack) && !consumeEnergy(stack, EU_PER_TICK)) {
            setActive(stack, false);
        }
    }
}
