package com.beldaria.singularity_iteration.core.runtime.crop;

import com.beldaria.singularity_iteration.core.api.crop.PlantType;

/**
 * How readily a crossing gives one plant from another: five for each trait they share, less two for each level
 * between them; the same plant always crosses into itself.
 */
public final class PlantHybridization {
    private PlantHybridization() {}

    /** The same plant's ratio to itself. */
    public static final int SAME = 500;

    public static int calculateRatio(PlantType candidate, PlantType parent) {
        // Compared by identity, so only the same registered instance gets SAME.
        if (candidate == parent) return SAME;
        // Example: two shared traits, levels 3 and 5: 4 + 10 - 4 = 10.
        int ratio = 4;
        for (String a : candidate.getTraits()) {
            for (String b : parent.getTraits()) {
                // Every matching pair counts, so a trait listed twice counts twice; case is
                // ignored.
                if (a.equalsIgnoreCase(b)) ratio += 5;
            }
        }
        ratio -= 2 * Math.abs(candidate.getStats().getLevel() - parent.getStats().getLevel());
        // A large level gap cannot make the ratio negative.
        return Math.max(0, ratio);
    }
}
