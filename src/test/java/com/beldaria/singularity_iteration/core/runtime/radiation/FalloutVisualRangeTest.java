/*
 * Checks fallout visual intensity as a product of two linear falloffs from 1 down to 0: one over
 * the horizontal Euclidean distance, one over the vertical offset, with non-finite inputs giving
 * 0.
 */
package com.beldaria.singularity_iteration.core.runtime.radiation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FalloutVisualRangeTest {

    @Test
    void linearFalloffInBothAxes() {
        assertEquals(1F, FalloutVisualRange.intensity(0, 0, 0), 1e-6);
        // Horizontal falloff reaches 0 at distance 2 and vertical at 16, and the factors multiply:
        // 1 - 1/2 = 0.5 and 1 - 8/16 = 0.5 give 0.25.
        assertEquals(0.25F, FalloutVisualRange.intensity(1, 8, 0), 1e-6);
        assertEquals(0.5F, FalloutVisualRange.intensity(0.6, 0, 0.8), 1e-6, "horizontal distance is Euclidean");
        assertEquals(0.25F, FalloutVisualRange.intensity(0.6, -8, 0.8), 1e-6);
        // 0.6 and 0.8 scaled by 2 give a horizontal distance of exactly 2, the edge of the range.
        assertEquals(0F, FalloutVisualRange.intensity(1.2, 0, 1.6), 1e-6);
        assertEquals(0F, FalloutVisualRange.intensity(3, 0, 0), "clamped, not negative");
        assertEquals(0F, FalloutVisualRange.intensity(0, -20, 0), "clamped, not negative");
        assertEquals(0F, FalloutVisualRange.intensity(Double.NaN, 0, 0));
        assertEquals(0F, FalloutVisualRange.intensity(0, Double.POSITIVE_INFINITY, 0));
    }
}
