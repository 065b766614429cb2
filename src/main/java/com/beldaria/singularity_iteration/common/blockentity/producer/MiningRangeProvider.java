package com.beldaria.singularity_iteration.common.blockentity.producer;

/**
 * A producer with a square mining area.
 */
public interface MiningRangeProvider {

    /**
     * Current square mining radius in blocks.
     */
    int getMiningRangeRadius();
}
