/*
 * Checks the blast profile derived from a base power and a multiplier: power is their product
 * capped at 1e6, radius is ceil(20 + 0.04 * power) held at 2000, and a zero multiplier disables
 * the blast.
 */
package com.beldaria.singularity_iteration.core.runtime.reactor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NuclearBlastProfileTest {

    @Test
    void radiusFollowsPowerWithinBounds() {
        // 500 * 2 = 1000 power, and 20 + 0.04 * 1000 = 60.
        NuclearBlastProfile p = NuclearBlastProfile.calculate(500F, 2.0);
        assertEquals(1000F, p.power());
        assertEquals(60, p.radius());
        assertFalse(p.disabled());
        assertEquals(21, NuclearBlastProfile.calculate(0.001F, 1.0).radius(), "ceil(20.00004)");
        NuclearBlastProfile off = NuclearBlastProfile.calculate(100F, 0.0);
        assertEquals(0, off.radius());
        assertTrue(off.disabled());
        // 1e6 * 16 is capped to 1e6, and the radius 20 + 40000 is held at 2000.
        NuclearBlastProfile huge = NuclearBlastProfile.calculate(1_000_000F, 16.0);
        assertEquals(1_000_000F, huge.power(), "power capped at 1e6");
        assertEquals(2000, huge.radius());
    }

    @Test
    void rejectsInvalidInputs() {
        // Power must be finite and non-negative; the multiplier must be finite and within 0..16
        // inclusive.
        for (float bad : new float[] {Float.NaN, Float.POSITIVE_INFINITY, -1F}) {
            assertThrows(IllegalArgumentException.class, () -> NuclearBlastProfile.calculate(bad, 1.0));
        }
        for (double bad : new double[] {Double.NaN, -0.1, 16.01, Double.POSITIVE_INFINITY}) {
            assertThrows(IllegalArgumentException.class, () -> NuclearBlastProfile.calculate(1F, bad));
        }
    }
}
