package com.beldaria.singularity_iteration.core.api.crop;

/**
 * A kind of plant that grows on a planter, identified by its mod id and type id.
 */
public abstract class PlantType {
    public abstract String getModId();

    public abstract String getTypeId();

    public abstract PlantStats getStats();

    /** Attribute words; plants sharing them cross more easily. */
    public String[] getTraits() {
        // A fresh empty array on each call, so the default shares no state with callers.
        return new String[0];
    }

    public abstract int getMaxGrowthStage();

    /** Stage from which the plant can be harvested. */
    public abstract int getHarvestStage();

    /** Growth points the planter's current stage needs. */
    public abstract int getGrowthTime(IPlanter planter);

    /** The environment's weight for this plant, from the planter's humidity, nutrients and air quality. */
    public abstract int weightInfluences(IPlanter planter, int humidity, int nutrients, int air);

    public abstract boolean canGrow(IPlanter planter);

    public abstract boolean isHarvestable(IPlanter planter);

    /**
     * A plant is not a weed unless a subclass says so.
     */
    public boolean isWeed(IPlanter planter) {
        return false;
    }

    public String getTranslationKey() {
        // For example, mod id foo and type id bar give crop.foo.bar.
        return "crop." + getModId() + "." + getTypeId();
    }
}
