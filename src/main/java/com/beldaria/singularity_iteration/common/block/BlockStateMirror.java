package com.beldaria.singularity_iteration.common.block;

/**
 * Implemented by blocks that copy part of their state into their block state.
 */
public interface BlockStateMirror {
    /**
     * Called to copy the implementing block's own state into its block state.
     */
    void mirrorToBlockState();
}
