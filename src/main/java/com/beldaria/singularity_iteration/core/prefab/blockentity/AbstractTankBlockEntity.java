package com.beldaria.singularity_iteration.core.prefab.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A fluid tank block: one {@link FluidTank} of a fixed capacity, offered on every face as the
 * fluid capability and saved with the block entity.
 */
public abstract class AbstractTankBlockEntity<T extends AbstractTankBlockEntity<T>> extends BlockEntity {
    protected final FluidTank tank;

    protected AbstractTankBlockEntity(BlockEntityType<T> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        // Every fill and drain marks the block dirty, so it is saved.
        this.tank = new FluidTank(capacity) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    /** The tank, as the fluid capability hands it out. */
    public FluidTank getTank() {
        return tank;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key must match the one loadAdditional reads.
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without "Tank" reads an empty compound and so loads an empty tank.
        tank.readFromNBT(registries, tag.getCompound("Tank"));
    }
}
