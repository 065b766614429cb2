/*
 * Fluid fuel generator on the MV tier that accepts only biogas and produces 64 EU a tick before
 * the output multiplier.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSemifluidGeneratorMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * 高级半流体发电机：只烧生物气，64 EU/t。
 */
public class mio_icif_advanced_semifluid_generator extends mio_icif_fluid_fuel_generator {
    public static final long EU_PER_TICK = 64L;
    /**
     * At 1 mB a tick, a full 10,000 mB tank runs for 10,000 ticks.
     */
    public static final int FUEL_PER_TICK = 1;
    public static final int TANK_CAPACITY = 10_000;
    /**
     * The internal buffer holds 20,000 EU, roughly 312 ticks of full output.
     */
    public static final long CAPACITY = 20_000L;

    public mio_icif_advanced_semifluid_generator(BlockPos pos, BlockState state) {
        super(mio_icif_block_entities.ADVANCED_SEMIFLUID_GENERATOR_ENTITY_TYPE.get(), pos, state, CAPACITY, CableTier.MV,
                TANK_CAPACITY, EU_PER_TICK, FUEL_PER_TICK);
    }

    @Override
    protected Fluid fuel() {
        return mio_icif_fluids.BIOGAS.get();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu works on the shared item handler, so slot rules come from the base class.
        return new AdvancedSemifluidGeneratorMenu(containerId, inventory, this, itemHandler, null);
    }
}
