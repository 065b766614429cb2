package com.beldaria.singularity_iteration.core.prefab.blockentity;

import com.beldaria.singularity_iteration.core.api.energy.EnergyPacketPolicy;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An EU storage block: it takes energy at its input rate and gives it back at its output rate,
 * in packets of its tier, after the network's generators.
 */
public abstract class AbstractEnergyStorageBlockEntity extends AbstractEnergyBlockEntity {

    protected AbstractEnergyStorageBlockEntity(BlockPos pos, BlockState state, BlockEntityType<?> type,
                                               long capacity, long maxInput, long maxOutput, CableTier tier) {
        super(pos, state, type, capacity, maxInput, maxOutput, tier);
    }

    /** Whether comparators read this storage with the classic fill thresholds. */
    protected boolean usesClassicRedstoneThresholds() {
        return false;
    }

    /** Whether this storage only sends whole packets of its tier. */
    protected boolean requiresFullOutputPacket() {
        return false;
    }

    @Override
    public long getPowerOutput() {
        // Always the full extract rate; setAsPowerSource has no effect on a storage block.
        return energyStorage.getMaxExtract();
    }

    /** Storage pays as class 1, after the class-0 generators, in packets of its tier. */
    @Override
    public EnergyPacketPolicy packetPolicy() {
        // Same packet size rule as the base class: min(tier rating, extract rate), at least 1. It
        // pays as class 1, and whole packets are required only where requiresFullOutputPacket says
        // so.
        return new EnergyPacketPolicy(Math.max(1L, Math.min(tier.powerRating, energyStorage.getMaxExtract())), 1,
                requiresFullOutputPacket());
    }
}
