package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Armory: six suit sets (one slot per {@link ArmoryPiece}) behind its item handler, and an EU buffer fed by the wire
 * network that pays for launching and keeping wingmen. Its placer owns it. After a set is lifted out or stored back, the
 * hatch cycles for {@link #HATCH_TICKS} ticks, and the Armory is busy until it closes.
 */
public class mio_icif_armory extends AbstractEnergyBlockEntity {
    public static final int SETS = 6;
    public static final int HATCH_TICKS = 40;

    /**
     * 6 × 6 = 36 slots. Any change marks the block entity dirty so the chunk saves it.
     */
    private final ItemStackHandler items = new ItemStackHandler(SETS * ArmoryPiece.VALUES.length) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    @Nullable
    private UUID owner;
    /**
     * Ticks left in the hatch cycle, where 0 means idle. This is not saved, so a reload leaves the
     * Armory idle.
     */
    private int hatch;

    public mio_icif_armory(BlockPos pos, BlockState state) {
        super(pos, state, ArmoryRegistry.ARMORY_ENTITY.get(), 4_000_000L, CableTier.HV.powerRating, 0L, CableTier.HV);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_armory armory) {
        // Counts down on the server only; the client copy is never decremented here.
        if (!level.isClientSide() && armory.hatch > 0) {
            armory.hatch--;
        }
    }

    /** The slot of a set's piece in the item handler. */
    public static int slotOf(int set, ArmoryPiece piece) {
        // Example: set 2, CHEST (ordinal 1) gives 2 × 6 + 1 = 13.
        return set * ArmoryPiece.VALUES.length + piece.ordinal();
    }

    /**
     * EU to launch a set: 1000 plus 250 a piece, plus 10 a block of straight flight in the same dimension; a launch into
     * another dimension costs four times the base.
     */
    public static long cost(int pieces, double straightDist, boolean sameDimension) {
        // Example: 4 pieces give a base of 2000. At 12.25 blocks in the same dimension the cost is
        // 2000 + ceil(122.5) = 2123; into another dimension it is 8000. A negative distance is
        // priced like another dimension.
        long base = 1000L + 250L * pieces;
        return sameDimension && straightDist >= 0.0 ? base + (long) Math.ceil(straightDist * 10.0) : base * 4L;
    }

    public void setOwner(Player player) {
        owner = player.getUUID();
        setChanged();
    }

    /**
     * An Armory with no owner recorded answers false for every player.
     */
    public boolean isOwner(ServerPlayer player) {
        return owner != null && owner.equals(player.getUUID());
    }

    public boolean isBusy() {
        return hatch > 0;
    }

    public ItemStack piece(int set, ArmoryPiece piece) {
        return items.getStackInSlot(slotOf(set, piece));
    }

    public Component setName(int set) {
        // Sets are 0-based internally and shown 1-based.
        return Component.translatable("gui.mio_icif.armory.set", set + 1);
    }

    /** The middle of the block's top face, where wingmen launch and land. */
    public Vec3 launchTop() {
        return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5);
    }

    public CustomEUEnergyStorage getEnergyStorageInternal() {
        return energyStorage;
    }

    public long storedEnergy() {
        return energyStorage.getAmount();
    }

    public IItemHandler getItemHandler() {
        return items;
    }

    /** Puts a piece back in its set's slot; returns what does not fit. */
    public ItemStack store(int set, ArmoryPiece piece, ItemStack stack) {
        // This inserts for real, not simulated; the slot's limit decides what comes back.
        return items.insertItem(slotOf(set, piece), stack, false);
    }

    /** A set was lifted out or stored back: the hatch cycles. */
    public void markStorageChanged() {
        // Restarts the full 40 ticks even while a cycle is still running.
        hatch = HATCH_TICKS;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", items.serializeNBT(registries));
        if (owner != null) {
            tag.putUUID("owner", owner);
        }
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        // A tag without an owner clears any owner held before.
        owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
    }
}
