/*
 * Derives a blast power and radius from a base power and a multiplier, rejecting bad input; zero
 * power marks a disabled blast.
 */
package com.beldaria.singularity_iteration.core.runtime.reactor;

public record NuclearBlastProfile(float power, int radius) {
    public static NuclearBlastProfile calculate(float basePower, double multiplier) {
        // Base power must be finite and non-negative, and the multiplier must lie from 0 to 16
        // inclusive.
        if (!Float.isFinite(basePower) || basePower < 0.0F
                || !Double.isFinite(multiplier) || multiplier < 0.0D || multiplier > 16.0D) {
            throw new IllegalArgumentException("Invalid nuclear bomb strength");
        }
        // The product is capped at 1,000,000 before the float cast.
        float power = (float) Math.min(1_000_000.0D, basePower * multiplier);
        // Power 100 gives a radius of 24, power 50,000 gives 2020, which is clamped to 2000, and
        // zero power gives 0.
        int radius = power <= 0.0F ? 0
                : Math.max(20, Math.min((int) Math.ceil(20.0D + power / 25.0D), 2000));
        return new NuclearBlastProfile(power, radius);
    }

    public boolean disabled() { return power <= 0.0F; }
}
