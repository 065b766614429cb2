package com.beldaria.singularity_iteration.core.api.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * 充能板方块实现的核心接口。
 */
public interface IChargepadBlock {

    /**
     * Returns true when the pad in the given BlockState is currently charging.
     */
    boolean isCharging(BlockState state);
}
