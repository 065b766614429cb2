package com.beldaria.singularity_iteration.core.runtime.energy;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Helpers for block entities that move container contents into their tanks.
 */
public final class ContainerToTank {
    private ContainerToTank() {}

    /** Marks the block entity's data unsaved, so it is written with its chunk. */
    public static void markUnsaved(BlockEntity tile) {
        // Without it the level may skip saving, and a changed tank could be lost when its chunk
        // unloads.
        tile.setChanged();
    }
}
