/*
 * Declares six crop-stick plant types as constants and hands them to PlantRegistry when register
 * is called. Four are built on Simple, which takes its id, stats level, last stage, single drop
 * and traits from constructor arguments. Anonymous subclasses then add one growth condition or
 * change what a harvest gives. The oak sapling and ferru come from their own classes. Each call to
 * register hands the same six instances to the registry again.
 */
package com.beldaria.singularity_iteration.common.crop;

import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantStats;
import com.beldaria.singularity_iteration.core.prefab.crop.Ic2PlantType;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The mod's plants, entered into {@link PlantRegistry}: wheat, the weed, the oak sapling, the brown mushroom
 * (it needs stored water), cocoa (it needs stored nutrients) and ferru, an iron ore-root crop.
 */
public final class mio_icif_crops {
    private mio_icif_crops() {}

    /** An ordinary crop with fixed stages, traits and one drop. */
    private static class Simple extends Ic2PlantType {
        private final String id;
        private final int level;
        private final int maxStage;
        private final String[] traits;
        /**
         * Looked up only when a harvest is made, not when the constant is built.
         */
        private final Supplier<Item> drop;

        /**
         * The traits varargs array is kept as passed, and getTraits returns that same array.
         */
        Simple(String id, int level, int maxStage, Supplier<Item> drop, String... traits) {
            this.id = id;
            this.level = level;
            this.maxStage = maxStage;
            this.traits = traits;
            this.drop = drop;
        }

        @Override public String getModId() { return "mio_icif"; }
        @Override public String getTypeId() { return id; }
        @Override public String getFoundBy() { return "Notch"; }
        @Override public String[] getTraits() { return traits; }
        @Override public PlantStats getStats() { return new PlantStats(level); }
        @Override public int getMaxGrowthStage() { return maxStage; }
        /**
         * Harvest is tied to the final stage, so maxStage sets both how far the plant grows and
         * when it can be picked.
         */
        @Override public int getHarvestStage() { return maxStage; }

        @Override
        public ItemStack[] getHarvest(IPlanter planter) {
            // Always a single item with a count of 1.
            return new ItemStack[]{new ItemStack(drop.get())};
        }
    }

    /**
     * Wheat has 7 stages and drops back to stage 2 after a harvest. Like the sapling, it also
     * needs a light level of at least 9 to grow.
     */
    public static final Ic2PlantType WHEAT = new Simple("wheat", 1, 7, () -> Items.WHEAT, "Yellow", "Food", "Wheat") {
        @Override public int getStageAfterHarvest() { return 2; }

        @Override
        public boolean canGrow(IPlanter planter) {
            return super.canGrow(planter) && planter.getLightLevel() >= 9;
        }
    };

    /** Takes empty sticks; it drops nothing and can't be harvested. */
    public static final Ic2PlantType WEED = new Simple("weed", 0, 5, () -> Items.AIR, "Weed", "Bad") {
        @Override public int getGrowthTime(IPlanter planter) { return 300; }
        @Override public boolean isHarvestable(IPlanter planter) { return false; }
        @Override public boolean isWeed(IPlanter planter) { return true; }
        @Override public ItemStack[] getHarvest(IPlanter planter) { return new ItemStack[0]; }
    };

    /**
     * Uses PlantBaseSapling, so it inherits that class's light rule and sapling drop.
     */
    public static final Ic2PlantType OAK_SAPLING = new PlantBaseSapling("oak_sapling", () -> Items.OAK_SAPLING);

    public static final Ic2PlantType BROWN_MUSHROOM = new Simple("brownMushroom", 2, 3, () -> Items.BROWN_MUSHROOM,
            "Brown", "Food", "Mushroom") {
        @Override
        public boolean canGrow(IPlanter planter) {
            // A water value of 0 or less stops growth.
            return super.canGrow(planter) && planter.getWater() > 0;
        }
    };

    public static final Ic2PlantType COCOA = new Simple("cocoa", 3, 4, () -> Items.COCOA_BEANS, "Brown", "Food", "Stem") {
        @Override
        public boolean canGrow(IPlanter planter) {
            // Growth needs at least 3 stored nutrients, so at 2 the plant stalls.
            return super.canGrow(planter) && planter.getNutrients() >= 3;
        }
    };

    /**
     * The trailing braces make this an anonymous subclass of OreRootCrop. The block supplier names
     * iron ore and the drop is an iron nugget.
     */
    public static final OreRootCrop FERRU = new OreRootCrop("ferru", new String[]{"Gray", "Leaves", "Metal"},
            new PlantStats(6), () -> Items.IRON_NUGGET, () -> new Block[]{Blocks.IRON_ORE}) {};

    public static void register() {
        // Plants are registered in the order of this array.
        for (Ic2PlantType plant : new Ic2PlantType[]{WHEAT, WEED, OAK_SAPLING, BROWN_MUSHROOM, COCOA, FERRU}) {
            PlantRegistry.instance.register(plant);
        }
    }
}
