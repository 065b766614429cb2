/*
 * Classifies block states as snow or ice and chooses what each becomes when melted, either air or
 * water. The check in frozen guards melted, so callers should test a state with frozen first or
 * expect an IllegalArgumentException.
 */
package com.beldaria.singularity_iteration.common.reactor;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IceBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rules for how reactor heat affects snow and ice.
 */
public final class NuclearThermalEffects {
    private NuclearThermalEffects() {}

    public static boolean frozen(BlockState state) {
        return state.is(BlockTags.ICE) || state.getBlock() instanceof IceBlock
                || state.is(BlockTags.SNOW) || state.getBlock() instanceof SnowLayerBlock
                || state.is(Blocks.POWDER_SNOW);
    }

    public static BlockState melted(Level level, BlockState state) {
        if (!frozen(state))
            throw new IllegalArgumentException("Block is not snow or ice");
        // Snow layers always give air; other frozen blocks give water except in an ultra-warm
        // dimension, where ice also becomes air.
        return state.getBlock() instanceof SnowLayerBlock || level.dimensionType().ultraWarm()
                ? Blocks.AIR.defaultBlockState()
                : Blocks.WATER.defaultBlockState();
    }
}
