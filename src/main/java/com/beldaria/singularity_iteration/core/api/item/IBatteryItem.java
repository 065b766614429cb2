package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.item.ItemStack;

/**
 * An item that stores EU in its stack.
 */
public interface IBatteryItem {
    long getEnergy(ItemStack stack);

    long getMaxEnergy(ItemStack stack);

    /** Sets the stored energy, clamped to 0..max. */
    void setEnergy(ItemStack stack, long energy);

    /** Takes up to {@code amount}; returns what was taken. */
    default long extractEnergy(ItemStack stack, long amount) {
        // Clamped to 0..stored, so a negative amount takes nothing. For example, 40 stored and 100
        // asked takes 40.
        long taken = Math.max(0L, Math.min(amount, getEnergy(stack)));
        setEnergy(stack, getEnergy(stack) - taken);
        return taken;
    }
}
