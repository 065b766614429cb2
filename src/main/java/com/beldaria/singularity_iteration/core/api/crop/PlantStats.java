package com.beldaria.singularity_iteration.core.api.crop;

/**
 * A plant's fixed properties; its level (tier) sets the quality it needs and its research cost.
 */
public final class PlantStats {
    /**
     * Fixed at construction; there is no setter.
     */
    private final int level;

    public PlantStats(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
