package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.item.ItemStack;

/**
 * Energy-saving discounts on what an item pays for a use. No item of this slice carries a
 * saving, so every cost is charged in full.
 */
public final class EnergySaving {
    private EnergySaving() {}

    /** The cost actually charged for {@code cost}. */
    public static long apply(ItemStack stack, long cost) {
        // A negative cost charges nothing. apply and maxCost return the same value, so apply never
        // exceeds maxCost.
        return Math.max(0L, cost);
    }

    /** The highest cost {@link #apply} may charge. */
    public static long maxCost(ItemStack stack, long cost) {
        return Math.max(0L, cost);
    }

    /** A per-use rate after the saving. */
    public static long rate(ItemStack stack, long rate) {
        return Math.max(0L, rate);
    }
}
