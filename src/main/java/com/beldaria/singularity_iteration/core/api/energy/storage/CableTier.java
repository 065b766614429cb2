package com.beldaria.singularity_iteration.core.api.energy.storage;

/**
 * Voltage tiers: the largest packet, in EU, a cable or machine of the tier carries without
 * overloading.
 */
public enum CableTier {
    /**
     * Each tier's rating is four times the one below, and no packet can exceed MAX.
     */
    LV(32L),
    MV(128L),
    HV(512L),
    EV(2048L),
    MAX(Long.MAX_VALUE);

    public final long powerRating;

    CableTier(long powerRating) {
        this.powerRating = powerRating;
    }
}
