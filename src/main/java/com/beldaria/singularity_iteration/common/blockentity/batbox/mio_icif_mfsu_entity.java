package com.beldaria.singularity_iteration.common.blockentity.batbox;

import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyStorageBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * MFSU: a high-tier energy buffer at EV, holding 40,000,000 with EV-rated input and output.
 * Built on the shared {@link com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyStorageBlockEntity}.
 */
public class mio_icif_mfsu_entity extends AbstractEnergyStorageBlockEntity {
    // Only the plain MFSU type uses the classic thresholds, not subclasses with their own type.
    @Override
    protected boolean usesClassicRedstoneThresholds() {
        // Subclasses built with their own type fail this identity check, so they report false.
        return this.getType() == mio_icif_block_entities.MFSU.get();
    }

    @Override
    protected boolean requiresFullOutputPacket() {
        // This always returns true for this storage tier and for every subclass that does not
        // override it.
        return true;
    }

    private static final long EV_IO_RATE = CableTier.EV.powerRating;

    /**
     * The input and output rates are both the EV cable rating, so the buffer can accept and supply
     * a full EV line.
     */
    public mio_icif_mfsu_entity(BlockPos pos, BlockState state) {
        super(pos, state, mio_icif_block_entities.MFSU.get(),
                40_000_000L, EV_IO_RATE, EV_IO_RATE, CableTier.EV);
    }

    /** Constructor for subclasses that register under their own block entity type,
     *  with the same capacity and IO rates. */
    public mio_icif_mfsu_entity(BlockPos pos, BlockState state, BlockEntityType<?> type) {
        super(pos, state, type, 40_000_000L, EV_IO_RATE, EV_IO_RATE, CableTier.EV);
    }
}
