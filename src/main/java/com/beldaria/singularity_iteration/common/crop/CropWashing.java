package com.beldaria.singularity_iteration.common.crop;

import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Liquid placement on a crop station: water washes a planted crop off into
 * seed drops and leaves plain water; lava fizzes; anything else drops the
 * block's resources before the fluid replaces it.
 */
public final class CropWashing {
    /** Number of seed stacks dropped when a crop is washed off. */
    public static final int SEED_BAGS = 2;

    private CropWashing() {}

    public static boolean canPlaceLiquid() {
        return true;
    }

    public static boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        // On the client nothing changes, but true is still returned so placement is accepted on
        // both sides.
        if (level.isClientSide()) return true;
        BlockEntity be = level.getBlockEntity(pos);

        if (fluid.is(FluidTags.WATER) && be instanceof mio_icif_crop_entity crop
                && crop.getPlant() != null) {
            // Wash the crop off, leave plain water.
            ItemStack seeds = crop.makeSeeds(crop.getPlant(), 1,
                    crop.getGrowthSpeed(), crop.getYield(), crop.getResilience());
            crop.reset();
            // The crop block is replaced before the seeds drop, so they pop from the new water
            // block's position.
            level.setBlock(pos, fluid.createLegacyBlock(), 3);
            if (level instanceof Level l) {
                for (int i = 0; i < SEED_BAGS; i++) {
                    // Each drop gets its own copy so the stacks do not share one ItemStack
                    // instance.
                    Block.popResource(l, pos, seeds.copy());
                }
            }
            return true;
        }
        if (fluid.is(FluidTags.LAVA)) {
            level.levelEvent(1501, pos, 0);          // lava fizz
        } else {
            // Non-water, non-lava fluids, and water over an empty station, drop the block's own
            // loot before it is replaced.
            Block.dropResources(state, level, pos, be);
        }
        level.setBlock(pos, fluid.createLegacyBlock(), 3);
        return true;
    }
}
