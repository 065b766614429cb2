package com.beldaria.singularity_iteration.core.runtime.crop;

import com.beldaria.singularity_iteration.core.api.crop.PlantType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Preview of the plants two parents can breed into, weighted by {@link PlantHybridization#calculateRatio}.
 */
public final class BreedingResearch {
    private BreedingResearch() {}

    /** Most candidates returned. */
    public static final int MAX_CANDIDATES = 64;

    /**
     * One candidate: {@link #weight()} is the sum of its ratios to both parents, {@code share} its part of
     * all candidates' weights.
     */
    public record Candidate(PlantType plant, int weight, double share) {
        /** Research cost from the plant's level and share. */
        public long cost() {
            return ScannerMath.breedingCost(plant.getStats().getLevel(), share);
        }

        /** Identifier made of mod id and type id. */
        public String key() {
            return plant.getModId() + ":" + plant.getTypeId();
        }
    }

    /**
     * Candidates with positive weight for the two parents, sorted by descending weight then key, at most
     * {@link #MAX_CANDIDATES}.
     */
    public static List<Candidate> candidates(PlantType parentA, PlantType parentB) {
        List<Candidate> out = new ArrayList<>();
        // A missing parent yields an empty list rather than an exception.
        if (parentA == null || parentB == null) return out;
        int total = 0;
        List<int[]> weights = new ArrayList<>();
        List<PlantType> plants = new ArrayList<>();
        for (PlantType candidate : PlantRegistry.instance.getAllPlants()) {
            // Weeds are never offered as a breeding target.
            if ("weed".equals(candidate.getTypeId())) continue;
            int w = PlantHybridization.calculateRatio(candidate, parentA)
                    + PlantHybridization.calculateRatio(candidate, parentB);
            // Zero and negative weights are dropped, so every share is above zero and the shares
            // add up to 1.
            if (w <= 0) continue;
            plants.add(candidate);
            weights.add(new int[]{w});
            total += w;
        }
        for (int i = 0; i < plants.size(); i++) {
            int w = weights.get(i)[0];
            // Shares are taken over all candidates before the cut to MAX_CANDIDATES, so the
            // returned shares can add up to less than 1.
            out.add(new Candidate(plants.get(i), w, total == 0 ? 0D : w / (double) total));
        }
        // Weight descending, then key, so the order is stable.
        out.sort(Comparator.comparingInt((Candidate c) -> -c.weight()).thenComparing(Candidate::key));
        // The sublist is copied so the result does not stay tied to the full list.
        return out.size() > MAX_CANDIDATES ? new ArrayList<>(out.subList(0, MAX_CANDIDATES)) : out;
    }
}
