package com.beldaria.singularity_iteration.core.api.suit;

/**
 * Cost of a burstable unit's bound hotkey: {@link #reserveCost} out of {@code 0..100},
 * {@link #heat} out of {@code 0..200}, and a non-negative cooldown.
 *
 * @param cooldownTicks the unit's own cooldown.
 * @param sustained     whether the maneuver is held while the key stays down.
 */
public record SuitBurstSpec(int reserveCost, int heat, int cooldownTicks, boolean sustained) {

    /**
     * Unlike SuitActionSpec, sustained here has no per-second cost paired with it and no
     * cross-field check.
     */
    public SuitBurstSpec {
        if (reserveCost < 0 || reserveCost > 100) {
            throw new IllegalArgumentException("reserve cost out of 0..100: " + reserveCost);
        }
        // Heat allows twice the reserve range: 0..200 against 0..100.
        if (heat < 0 || heat > 200) {
            throw new IllegalArgumentException("heat out of 0..200: " + heat);
        }
        if (cooldownTicks < 0) {
            throw new IllegalArgumentException("negative cooldown");
        }
    }
}
