package com.beldaria.singularity_iteration.core.api.crop;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A block entity a plant grows on: its plant and the plant's traits, the environment it measures and the
 * water, nutrients and weed control it stores.
 */
public interface IPlanter {
    /**
     * The plant's rules in PlantType read the planter back through this interface when they decide
     * growth time, environment weight, growing and harvest.
     */
    PlantType getPlant();

    /** An empty planter set up to cross its neighbours. */
    boolean isHybridBase();

    boolean isTended();

    int getHumidity();

    int getSoilNutrients();

    int getAirQuality();

    int getLightLevel();

    int getWater();

    int getNutrients();

    int getWeedControl();

    int getGrowthStage();

    int getGrowthSpeed();

    int getYield();

    int getResilience();

    int getProgress();

    /** Whether the block stands below the planter, within the plant's root depth. */
    boolean isBlockBelow(Block block);

    /** Harvests the plant: its drops (and seeds), and the plant falls back to its stage after harvest. */
    Collection<ItemStack> doHarvest();
}
