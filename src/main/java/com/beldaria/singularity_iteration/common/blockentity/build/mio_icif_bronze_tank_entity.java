/*
 * Fluid tank block entity bound to the BRONZE_TANK type, whose own settings are only its 16000
 * capacity and a static tick that does nothing.
 */
package com.beldaria.singularity_iteration.common.blockentity.build;

import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractTankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class mio_icif_bronze_tank_entity extends AbstractTankBlockEntity<mio_icif_bronze_tank_entity> {
    /**
     * The smallest of the tank capacities: half the iron tank's 32000.
     */
    public static final int TANK_CAPACITY = 16000;

    public mio_icif_bronze_tank_entity(BlockPos pos, BlockState state) {
        super(
                mio_icif_block_entities.BRONZE_TANK.get(),
                pos,
                state,
                TANK_CAPACITY
        );
    }

    /**
     * Empty body, so a tick changes nothing in this class.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_bronze_tank_entity blockEntity) {}
}
