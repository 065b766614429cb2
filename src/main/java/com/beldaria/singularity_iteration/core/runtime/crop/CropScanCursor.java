package com.beldaria.singularity_iteration.core.runtime.crop;

import net.minecraft.core.BlockPos;

/**
 * Cursor over the 9×9×3 area around a machine, one position per step. It yields offsets only and
 * leaves every decision about a position to its caller.
 */
public final class CropScanCursor {
    private CropScanCursor() {}

    public static final int RADIUS = 4;
    public static final int WIDTH = RADIUS * 2 + 1;
    public static final int VOLUME = WIDTH * WIDTH * 3;

    public static int next(int index) {
        // Wraps from VOLUME - 1 (242) back to 0.
        return Math.floorMod(index + 1, VOLUME);
    }

    /** Wraps a saved index back into range. */
    public static int restore(int saved) {
        // Also maps negative saved values into 0..242.
        return Math.floorMod(saved, VOLUME);
    }

    public static BlockPos target(BlockPos controller, int index) {
        // x runs fastest, then z, then layer y from -1 to +1; for example index 81 is (-4, 0, -4).
        return controller.offset(index % WIDTH - RADIUS, index / (WIDTH * WIDTH) - 1,
                index / WIDTH % WIDTH - RADIUS);
    }
}
