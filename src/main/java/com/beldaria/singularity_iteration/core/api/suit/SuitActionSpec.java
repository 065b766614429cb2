package com.beldaria.singularity_iteration.core.api.suit;

/**
 * Cost shape of a quantum-class unit's bound hotkey.
 *
 * <p>Cost fields are out of {@code 0..100}. A {@linkplain #single one-shot action} has only its
 * {@code coherenceCost}; a {@linkplain #sustained held action} has a start cost and a
 * {@code sustainPerSecond} cost. {@code cooldownTicks} must not be negative.
 */
public record SuitActionSpec(int coherenceCost, int cooldownTicks, boolean sustained,
                             int sustainPerSecond) {

    /**
     * Every factory goes through this constructor, so every SuitActionSpec instance holds these
     * ranges.
     */
    public SuitActionSpec {
        if (coherenceCost < 0 || coherenceCost > 100) {
            throw new IllegalArgumentException("coherence cost out of 0..100: " + coherenceCost);
        }
        if (cooldownTicks < 0) {
            throw new IllegalArgumentException("negative cooldown");
        }
        if (sustainPerSecond < 0 || sustainPerSecond > 100) {
            throw new IllegalArgumentException("sustain cost out of 0..100: " + sustainPerSecond);
        }
        // A one-shot spec must carry 0 per second. For example, new SuitActionSpec(10, 20, false,
        // 5) throws.
        if (!sustained && sustainPerSecond != 0) {
            throw new IllegalArgumentException("a single action has no sustain cost");
        }
    }

    /** One-shot action: costs {@code coherenceCost} coherence and then cools down. */
    public static SuitActionSpec single(int coherenceCost, int cooldownTicks) {
        return new SuitActionSpec(coherenceCost, cooldownTicks, false, 0);
    }

    /** Held action: costs {@code startCost} to begin, then {@code perSecond} for each second held. */
    public static SuitActionSpec sustained(int startCost, int perSecond, int cooldownTicks) {
        // The argument order differs from the record's. startCost becomes coherenceCost and
        // perSecond moves last, so sustained(10, 2, 40) gives (10, 40, true, 2).
        return new SuitActionSpec(startCost, cooldownTicks, true, perSecond);
    }
}
