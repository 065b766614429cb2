/*
 * A crop-stick plant type that ripens at stage 3 and grows only when the base checks pass and the
 * planter's light level is at least 9. Each harvest gives one item from the supplied sapling item.
 */
package com.beldaria.singularity_iteration.common.crop;

import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantStats;
import com.beldaria.singularity_iteration.core.prefab.crop.Ic2PlantType;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A tree grown on crop sticks: it needs daylight (light 9 and up) and drops its sapling when ripe.
 */
public class PlantBaseSapling extends Ic2PlantType {
    private final String id;
    /**
     * Resolved only when a harvest is made, so the item need not exist yet when this plant is
     * constructed.
     */
    private final Supplier<Item> sapling;

    public PlantBaseSapling(String id, Supplier<Item> sapling) {
        this.id = id;
        this.sapling = sapling;
    }

    @Override public String getModId() { return "mio_icif"; }
    @Override public String getTypeId() { return id; }
    @Override public String getFoundBy() { return "Notch"; }
    @Override public String[] getTraits() { return new String[]{"Tree", "Leaves", "Green"}; }
    @Override public PlantStats getStats() { return new PlantStats(2); }
    @Override public int getMaxGrowthStage() { return 3; }
    /**
     * The harvest stage equals the last growth stage.
     */
    @Override public int getHarvestStage() { return 3; }

    @Override
    public boolean canGrow(IPlanter planter) {
        // Both conditions must hold. At light 8 the plant stops growing even if every base check
        // passes.
        return super.canGrow(planter) && planter.getLightLevel() >= 9;
    }

    @Override
    public ItemStack[] getHarvest(IPlanter planter) {
        // Always a single item with a count of 1; the planter is not consulted.
        return new ItemStack[]{new ItemStack(sapling.get())};
    }
}
