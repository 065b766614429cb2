/*
 * Two slots hold a suit piece and an input item. install first runs check, which tests the refusal
 * cases in a fixed order and records the result in reason. Only on NONE does install change the
 * piece, consume one input and set work to WORK_TICKS. serverTick counts work down by one per
 * tick, and the menu reads work and reason through a two-value ContainerData. removeCore shares
 * the reason and work fields and the give helper with install.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCoreItem;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.LatticeDensifierItem;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The module station: a suit piece in one slot, a unit item, frame core or lattice densifier in the
 * other. Install fits the item into the piece, or names the reason it is refused; a frame core can be
 * taken off again. After an install the station works for a moment.
 */
public class QuantumModStationBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SUIT = 0;
    public static final int INPUT = 1;
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    public static final int WORK_TICKS = 40;

    /** Why the last install was refused; NONE after a success. */
    public enum Reason { NONE, NOT_A_SUIT_PIECE, NOT_A_MODULE, WRONG_CLASS, WRONG_SLOT, ALREADY_INSTALLED, NO_LATTICE_ROOM, NO_CORE }

    /**
     * Slot SUIT (0) holds the piece and slot INPUT (1) the input item.
     */
    private final SimpleContainer items = new SimpleContainer(2);
    private int work;
    private Reason reason = Reason.NONE;
    /**
     * Index 0 carries work and index 1 the ordinal of reason; set turns an ordinal back into a
     * Reason, so reordering the enum changes what a synced value means.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) { return index == 0 ? work : reason.ordinal(); }
        @Override public void set(int index, int value) {
            if (index == 0) work = value;
            else reason = Reason.values()[value];
        }
        @Override public int getCount() { return 2; }
    };

    public QuantumModStationBlockEntity(BlockPos pos, BlockState state) {
        super(SuitRegistry.STATION_ENTITY.get(), pos, state);
        // Any slot change marks the block entity dirty, so the items are saved without each caller
        // remembering to do it.
        items.addListener(container -> setChanged());
    }

    public SimpleContainer getItems() { return items; }

    public ItemStack suit() { return items.getItem(SUIT); }

    public boolean isClientWorking() { return work > 0; }

    public Reason reason() { return reason; }

    /**
     * This decrements until zero, so after an install work runs 40, 39, … 0 over WORK_TICKS ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, QuantumModStationBlockEntity station) {
        if (station.work > 0) station.work--;
    }

    /** Fits the input item into the piece; one item is used. Returns the reason, NONE when installed. */
    public Reason install(Player player) {
        ItemStack piece = suit();
        ItemStack input = items.getItem(INPUT);
        // reason is stored before anything happens, so a refusal stays visible in the menu; the
        // change is applied only when check returned NONE.
        reason = check(piece, input);
        if (reason != Reason.NONE) return reason;
        // A frame core replaces any core already on the piece, a densifier raises the lattice
        // level, and any other item has already passed check as a unit and is installed at its
        // tier.
        if (input.getItem() instanceof FrameCoreItem item) {
            FrameCore old = FrameCores.install(piece, item.core());
            if (old != null) give(player, new ItemStack(SuitRegistry.CORES.get(old).get()));
        } else if (input.getItem() instanceof LatticeDensifierItem) {
            SuitModules.densify(piece);
        } else {
            SuitModules.install(piece, UnitRef.ofItem(input), tier(input));
        }
        // shrink changes the stack in place; setItem writes it back so the container fires its
        // listener.
        input.shrink(1);
        items.setItem(INPUT, input);
        work = WORK_TICKS;
        setChanged();
        return reason;
    }

    /** Takes the frame core off the piece into the player's inventory; energy stays on the piece. */
    public Reason removeCore(Player player) {
        // FrameCores.remove returns null when the piece has no core, which becomes NO_CORE; only a
        // real removal hands an item back and starts work.
        FrameCore old = FrameCores.remove(suit());
        reason = old == null ? Reason.NO_CORE : Reason.NONE;
        if (old != null) {
            give(player, new ItemStack(SuitRegistry.CORES.get(old).get()));
            work = WORK_TICKS;
            setChanged();
        }
        return reason;
    }

    /**
     * The suit-piece test comes first, then frame cores and densifiers follow their own rules, and
     * only other items are treated as units; for example, a densifier on a nano piece already at
     * MAX_DENSIFIER returns ALREADY_INSTALLED.
     */
    static Reason check(ItemStack piece, ItemStack input) {
        SuitClass cls = SuitModules.suitClass(piece);
        if (cls == null) return Reason.NOT_A_SUIT_PIECE;
        if (input.getItem() instanceof FrameCoreItem item) {
            return switch (FrameCores.check(piece, item.core())) {
                // SWAP is accepted just like OK; install then gives the player whatever core
                // FrameCores.install returns.
                case OK, SWAP -> Reason.NONE;
                case NOT_A_SUIT_PIECE -> Reason.NOT_A_SUIT_PIECE;
                case WRONG_CLASS -> Reason.WRONG_CLASS;
                case WRONG_SLOT -> Reason.WRONG_SLOT;
                case ALREADY_INSTALLED -> Reason.ALREADY_INSTALLED;
            };
        }
        if (input.getItem() instanceof LatticeDensifierItem) {
            if (cls != SuitClass.NANO) return Reason.WRONG_CLASS;
            return SuitModules.latticeLevel(piece) >= SuitModules.MAX_DENSIFIER ? Reason.ALREADY_INSTALLED : Reason.NONE;
        }
        UnitRef unit = UnitRef.ofItem(input);
        if (unit == null) return Reason.NOT_A_MODULE;
        if (!unit.allows(cls)) return Reason.WRONG_CLASS;
        if (!unit.fits(SuitModules.slotOf(piece))) return Reason.WRONG_SLOT;
        // An item installs only if it raises the tier: a tier 2 item on a piece holding that unit
        // at tier 2 is ALREADY_INSTALLED, while a tier 3 item passes on.
        if (tier(input) <= SuitModules.tier(piece, unit.key())) return Reason.ALREADY_INSTALLED;
        // The trial install runs on a copy, so check never changes the real piece; a false result
        // is reported as NO_LATTICE_ROOM.
        return SuitModules.install(piece.copy(), unit, tier(input)) ? Reason.NONE : Reason.NO_LATTICE_ROOM;
    }

    private static int tier(ItemStack input) {
        // Items that are not a SuitModuleItem count as tier 1.
        return input.getItem() instanceof SuitModuleItem unit ? unit.tier() : 1;
    }

    private static void give(Player player, ItemStack stack) {
        // Whatever the inventory does not take is dropped at the player rather than discarded.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.mio_icif.producer.block_quantum_mod_station");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives this block entity's ContainerData, which is how work and reason reach
        // the screen.
        return new QuantumModStationMenu(containerId, inventory, this, data);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the two slots are written, so work and reason start from their field defaults
        // whenever the block entity is loaded.
        ContainerHelper.saveAllItems(tag, items.getItems(), registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, items.getItems(), registries);
    }
}
