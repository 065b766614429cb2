package com.beldaria.singularity_iteration.core.runtime.energy.engine;

/**
 * Computes how much fuel value can be accepted without overflowing the stored total.
 */
public final class FuelAdmission {
    private FuelAdmission() {}

    /**
     * Returns all of value * count, or 0 if that would push stored past Integer.MAX_VALUE; a
     * partial amount is never accepted. For example, stored = MAX - 5 with value 3 and count 2
     * returns 0.
     */
    public static int accepted(int stored, int value, int count) {
        if (stored < 0 || value <= 0 || count <= 0) {
            return 0;
        }
        // The product is computed in long so it cannot overflow int before it is checked.
        long total = (long) value * count;
        return total <= Integer.MAX_VALUE - stored ? (int) total : 0;
    }
}
