package com.beldaria.singularity_iteration.core.runtime.crop;

/**
 * Pure formulas for crop growth, death and environment.
 */
public final class CropGrowthMath {
    private CropGrowthMath() {}

    /** Ticks in one growth cycle. */
    public static final int CYCLE_TICKS = 256;

    /**
     * Upper bound for inherited traits.
     */
    public static final int MAX_TRAIT = 31;
    /** Penalty strictly above which a crop may die. */
    public static final int LETHAL_PENALTY = 100;
    /** Quality margin above the requirement for a tended crop. */
    public static final int TENDED_MARGIN = 50;
    /** Most dirt blocks below that count toward nutrients. */
    public static final int MAX_DIRT_BONUS = 3;

    /** Quality a crop needs: four per tier above the first, plus its growth, gain and resistance. */
    public static int requiredQuality(int tier, int growth, int gain, int resistance) {
        // Example: tier 3, growth 10, gain 5, resistance 2 needs 8 + 17 = 25; a negative result
        // counts as 0.
        return Math.max(0, (tier - 1) * 4 + growth + gain + resistance);
    }

    /** Quality of a tended crop: the larger of its quality and the requirement plus {@link #TENDED_MARGIN}. */
    public static int tendedQuality(int quality, int required) {
        return Math.max(quality, required + TENDED_MARGIN);
    }

    /** Penalty for quality below the requirement: four per missing point, zero once met. */
    public static int penalty(int required, int quality) {
        // Example: required 40, quality 10 gives 120, above LETHAL_PENALTY.
        return quality >= required ? 0 : (required - quality) * 4;
    }

    /**
     * A crop dies when the penalty exceeds {@link #LETHAL_PENALTY} and the roll is above its resistance.
     */
    public static boolean dies(int penalty, int resistance, int roll32) {
        // A roll no higher than the resistance always survives; the caller picks the roll's range.
        return penalty > LETHAL_PENALTY && roll32 > resistance;
    }

    /**
     * Growth earned in one cycle: {@code base} raised by surplus quality above the requirement, or lowered
     * by the {@link #penalty} below it.
     */
    public static int growthPoints(int base, int required, int quality) {
        if (quality >= required) {
            // Example: base 100, quality 30 above requirement gives 130; integer division rounds
            // down.
            return base * (100 + quality - required) / 100;
        }
        // From 25 missing points the penalty reaches 100 and growth stops at 0.
        return Math.max(0, base * (100 - penalty(required, quality)) / 100);
    }

    /**
     * Inherited trait: the parents' average plus {@code roll} minus the parent count, clamped to
     * 0..{@link #MAX_TRAIT}. {@code roll} is supplied by the caller.
     */
    public static int inherit(int sum, int parents, int roll) {
        if (parents <= 0) {
            return 0;
        }
        // Example: sum 40 over 2 parents with roll 3 gives 20 + 3 - 2 = 21.
        return Math.clamp(sum / parents + roll - parents, 0, MAX_TRAIT);
    }

    /** Base participation value from growth and resistance. */
    public static int participationBase(int growth, int resistance) {
        // Resistance of 28 or more lowers the value: 28 gives -1, 31 gives -4.
        return 4
                + (growth >= 16 ? 1 : 0)
                + (growth >= 30 ? 1 : 0)
                + (resistance >= 28 ? 27 - resistance : 0);
    }

    // Humidity from the biome's downfall and temperature, each part clamped to -10..10.
    public static int biomeHumidity(float downfall, float temperature) {
        // Example: downfall 0.8 gives (int) 7.5 = 7; casting truncates toward zero.
        int rainfall = Math.clamp((int) (25.0F * downfall - 12.5), -10, 10);
        return rainfall + Math.clamp(
                (int) (Math.abs(rainfall) * (-2.0F * temperature * temperature + 4.0F * temperature - 1.0F)),
                -10, 10);
    }

    /** Total humidity from the biome part, wet farmland and stored water. */
    public static int humidity(int biomePart, boolean wetFarmland, int water) {
        // Water counts in started buckets of 25, for example 26 gives 2.
        return biomePart + (wetFarmland ? 2 : 0) + (water >= 5 ? 2 : 0) + (water + 24) / 25;
    }

    /** Nutrients from the biome, up to three dirt blocks below, and stored nutrients. */
    public static int soilNutrients(int biomeBonus, int dirtBelow, int nutrients) {
        // Nutrients count in started buckets of 20; the dirt bonus is capped at MAX_DIRT_BONUS.
        return biomeBonus + Math.clamp(dirtBelow, 0, 3) + (nutrients + 19) / 20;
    }

    /** Air quality from height, fresh air and sky exposure. */
    public static int airQuality(int y, int fresh, boolean seesSky) {
        // Height adds nothing below 55, 1 from 55, 2 from 70; odd fresh values round down.
        return Math.clamp((int) Math.floor((y - 40) / 15.0), 0, 2) + fresh / 2 + (seesSky ? 4 : 0);
    }

    /**
     * Packs bucketed water, bucketed nutrients and whether weed control is present into one int.
     */
    public static int resourceBucket(int water, int nutrients, int weedControl) {
        // Water bucket in bits 0..7, nutrients from bit 8, weed control at bit 16; bucket values
        // over 255 would run into the next field.
        return (water + 24) / 25 | ((nutrients + 19) / 20) << 8 | (weedControl > 0 ? 1 << 16 : 0);
    }
}
