package com.beldaria.singularity_iteration.core.runtime;

import com.beldaria.singularity_iteration.core.runtime.energy.ContainerToTank;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Central place for marking a block entity's data unsaved.
 */
public final class TickMarks {
    private TickMarks() {}

    /** Marks the block entity unsaved and counts the mark on the server. */
    public static void saved(BlockEntity tile) {
        // The mark itself happens on both sides; only the counting is limited to the server.
        ContainerToTank.markUnsaved(tile);
        // A block entity with no level is marked but not counted.
        if (tile.getLevel() != null && !tile.getLevel().isClientSide) {
            PerfCounters.add(PerfCounters.Kind.SAVE_MARKS);
        }
    }
}
