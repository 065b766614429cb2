package com.beldaria.singularity_iteration.core.runtime.crop;

/**
 * Formulas for the scanning core's analysis and breeding jobs. For {@code n} overclocker cards:
 *
 * <ul>
 *   <li>Time ×0.7^n (at most eight cards);</li>
 *   <li>Power EU/t ×1.6^n.</li>
 * </ul>
 */
public final class ScannerMath {
    private ScannerMath() {}

    /** The maximum number of overclocking cards. */
    public static final int MAX_OVERCLOCKERS = 8;

    public static final int ANALYSIS_TICKS = 40;
    public static final long ANALYSIS_EU_PER_BAG = 500;

    /** Base EU/t of breeding research. */
    public static final long BREED_POWER = 1024;

    /** Base EU/t of trait upgrades. */
    public static final long GENE_POWER = 2048;

    /** Cost of lowering a trait by one point. */
    public static final long GENE_LOWER_EU = 2000;

    public static final int POINTS_PER_UU = 3;

    /** Overclocker cards that count, clamped to 0..{@link #MAX_OVERCLOCKERS}. */
    public static int overclockers(int n) {
        return Math.clamp(n, 0, MAX_OVERCLOCKERS);
    }

    /** Time factor 0.7^n. */
    public static double timeFactor(int n) {
        return Math.pow(0.7, overclockers(n));
    }

    /** Power factor 1.6^n. */
    public static double powerFactor(int n) {
        return Math.pow(1.6, overclockers(n));
    }

    /** Ticks an analysis takes. */
    public static int analysisTicks(int n) {
        return Math.max(1, (int) Math.ceil(ANALYSIS_TICKS * timeFactor(n)));
    }

    /** Analysis power in EU/t for the given number of bags. */
    public static long analysisEuPerTick(int countBag, int n) {
        // Example: 2 bags with no cards is 1000 / 40 = 25 EU/t; zero bags count as one.
        return Math.max(1, (long) Math.ceil(ANALYSIS_EU_PER_BAG * Math.max(1, countBag)
                / (double) ANALYSIS_TICKS * powerFactor(n)));
    }

    /**
     * Breeding research cost for a plant of the given level; {@code share} is clamped to [0, 1] and a
     * smaller share costs up to four times more.
     */
    public static long breedingCost(int newLevel, double share) {
        int level = Math.max(1, newLevel);
        double clamped = Math.clamp(share, 0, 1);
        double multiplier = 1 + 3 * (1 - clamped);
        // Example: level 1 with share 0.5 is 40000 × 2.5 = 100000.
        return Math.round(40000 * Math.pow(level, 1.6) * multiplier);
    }

    /** Number of ticks a research job takes. */
    public static int researchTicks(long cost, long power, int n) {
        // A power of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
        return Math.max(1, (int) Math.ceil(cost / (double) power * timeFactor(n)));
    }

    /** Research power in EU/t. */
    public static long researchEuPerTick(long power, int n) {
        return (long) Math.ceil(power * powerFactor(n));
    }

    /** Total EU of a research job; zero for a non-positive cost. */
    public static long researchTotalEu(long cost, long power, int n) {
        if (cost <= 0) return 0;
        // The ideal total is the cost times 1.12^n, since the time and power factors partly
        // cancel.
        long ideal = (long) Math.ceil(cost * powerFactor(n) * timeFactor(n));
        return jobTotal(ideal, researchEuPerTick(power, n), researchTicks(cost, power, n));
    }

    /** Total EU of an analysis job. */
    public static long analysisTotalEu(int countBag, int n) {
        long ideal = (long) Math.ceil(ANALYSIS_EU_PER_BAG * Math.max(1, countBag)
                * powerFactor(n) * timeFactor(n));
        return jobTotal(ideal, analysisEuPerTick(countBag, n), analysisTicks(n));
    }

    // Keeps the total so that the last tick charges between 1 and perTick.
    private static long jobTotal(long ideal, long perTick, int ticks) {
        // Keeps every tick but the last at full rate and the last charging 1..perTick, so the
        // ticks and the total agree.
        return Math.clamp(ideal, perTick * (ticks - 1) + 1, perTick * ticks);
    }

    /**
     * EU charged on the given tick (1-based): the full rate before the last tick, the remainder of the
     * total on the last one.
     */
    public static long tickCharge(long totalEu, long perTick, int tick, int ticks) {
        if (tick < ticks) return perTick;
        // After the last tick, tickCharge keeps returning the remainder; callers stop at ticks.
        return Math.max(0, Math.min(perTick, totalEu - perTick * (ticks - 1)));
    }

    /**
     * Cost of moving a trait from {@code from} to {@code to}, both clamped to 0..31: raising costs
     * 1000×1.25^v for each point v reached, lowering {@link #GENE_LOWER_EU} per point.
     */
    public static long geneStepCost(int from, int to) {
        int lo = Math.clamp(from, 0, 31);
        int hi = Math.clamp(to, 0, 31);
        // Lowering costs a flat amount per point, for example 20 to 17 is 6000.
        if (hi < lo) return (long) (lo - hi) * GENE_LOWER_EU;
        double cost = 0;
        for (int i = lo + 1; i <= hi; i++) {
            // Raising from 0 to 1 costs 1250; each later point costs 1.25 times the one before.
            cost += 1000d * Math.pow(1.25, i);
        }
        return Math.round(cost);
    }

    /** Cost of changing all three traits. */
    public static long geneCost(int[] from, int[] to) {
        long cost = 0;
        // Both arrays must hold at least three traits; extra entries are ignored.
        for (int i = 0; i < 3; i++) {
            cost += geneStepCost(from[i], to[i]);
        }
        return cost;
    }

    /**
     * Catalyst needed for a trait change: one per started three points raised across all three traits.
     */
    public static int geneCatalyst(int[] from, int[] to) {
        int maxRise = 0;
        for (int i = 0; i < 3; i++) {
            int f = Math.clamp(from[i], 0, 31);
            int t = Math.clamp(to[i], 0, 31);
            maxRise += Math.max(0, t - f);
        }
        // Rises are summed across traits, then rounded up to thirds: a total rise of 4 needs 2.
        return (maxRise + 2) / 3;
    }

    /**
     * Bred trait: the parents' average, clamped to 0..31.
     */
    public static int breedTrait(int a, int b) {
        // Halves rounding toward zero, so 3 and 4 breed 3.
        return Math.clamp((a + b) / 2, 0, 31);
    }
}
