/*
 * Bare block entity for the oil rig base. It stores nothing and only ties each placed block to the
 * registered OIL_RIG_BASE type.
 */
package com.beldaria.singularity_iteration.common.blockentity.oilrig;

import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class mio_icif_oil_rig_base_entity extends BlockEntity
{
    public mio_icif_oil_rig_base_entity(BlockPos pos,BlockState state)
    {
        // The type is fetched from the registry each time an instance is built, so that
        // registration must have completed before any instance is created.
        super((BlockEntityType<?>) mio_icif_block_entities.OIL_RIG_BASE.get(),pos,state);
    }
}
