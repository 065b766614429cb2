package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.item.ItemStack;

/**
 * Queries on energy items: batteries and electric armour.
 */
public interface IItemAPI {
    /**
     * False for electric armour, even though it stores energy, so battery queries on armour read
     * 0. Any non-matching stack reads 0 and discharges nothing.
     */
    boolean isBattery(ItemStack stack);

    long getBatteryStored(ItemStack stack);

    long getBatteryCapacity(ItemStack stack);

    void setBatteryEnergy(ItemStack stack, long energy);

    /** Takes up to {@code amount} from a battery; returns what was (or would be) taken. */
    long dischargeBattery(ItemStack stack, long amount, boolean simulate);

    boolean isElectricArmor(ItemStack stack);

    long getElectricArmorStored(ItemStack stack);

    long getElectricArmorMaxEnergy(ItemStack stack);

    /** Takes up to {@code amount} from an electric armour piece; returns what was (or would be) taken. */
    long dischargeElectricArmor(ItemStack stack, long amount, boolean simulate);
}
