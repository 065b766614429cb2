package com.beldaria.singularity_iteration.common.blockentity.batbox;

import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyStorageBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * CESU: a mid-tier energy buffer at MV, holding 300,000 with MV-rated input and output.
 * Built on the shared {@link com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyStorageBlockEntity}.
 */
public class mio_icif_cesu_entity extends AbstractEnergyStorageBlockEntity {
    // Only the plain CESU type uses the classic thresholds, not subclasses with their own type.
    @Override
    protected boolean usesClassicRedstoneThresholds() {
        // Subclasses built with their own type fail this identity check, so they report false.
        return this.getType() == mio_icif_block_entities.CESU.get();
    }

    @Override
    protected boolean requiresFullOutputPacket() {
        // This always returns true for this storage tier and for every subclass that does not
        // override it.
        return true;
    }

    private static final long MV_IO_RATE = CableTier.MV.powerRating;

    /**
     * The input and output rates are both the MV cable rating, so the buffer can accept and supply
     * a full MV line.
     */
    public mio_icif_cesu_entity(BlockPos pos, BlockState state) {
        super(pos, state, mio_icif_block_entities.CESU.get(),
                300_000L, MV_IO_RATE, MV_IO_RATE, CableTier.MV);
    }

    /** Constructor for subclasses that register under their own block entity type,
     *  with the same capacity and IO rates. */
    public mio_icif_cesu_entity(BlockPos pos, BlockState state, BlockEntityType<?> type) {
        super(pos, state, type, 300_000L, MV_IO_RATE, MV_IO_RATE, CableTier.MV);
    }
}
