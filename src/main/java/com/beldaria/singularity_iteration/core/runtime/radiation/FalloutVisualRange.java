/*
 * Computes a fallout visibility intensity from 0 to 1 for an offset, fading linearly to zero at
 * distance 2 horizontally or 16 vertically.
 */
package com.beldaria.singularity_iteration.core.runtime.radiation;

public final class FalloutVisualRange {
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 16;

    private FalloutVisualRange() {}

    // Linear falloff in both horizontal distance and vertical offset; 0 outside the range.
    public static float intensity(double dx, double dy, double dz) {
        // NaN or infinite offsets give 0 instead of a NaN result.
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)) return 0.0F;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // For dx=1, dz=0 and dy=8, each factor is 0.5, so the intensity is 0.25; once either
        // factor clamps to 0, the product is 0.
        return (float) (
                Math.max(0.0D, 1.0D - horizontal / HORIZONTAL)
                        * Math.max(0.0D, 1.0D - Math.abs(dy) / VERTICAL)
        );
    }
}
