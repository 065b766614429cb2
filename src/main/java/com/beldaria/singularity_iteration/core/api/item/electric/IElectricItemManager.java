/*
 * Declares per-stack charge operations: charging, discharging, reading charge, checking and
 * spending energy, and building a tooltip.
 */
package com.beldaria.singularity_iteration.core.api.item.electric;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IElectricItemManager {

    long charge(ItemStack stack, long maxCharge, int tier, boolean ignoreLimit, boolean simulate);

    /**
     * Unlike charge, discharge takes a second flag for ignoring the transfer limit.
     */
    long discharge(ItemStack stack, long maxCharge, int tier, boolean ignoreLimit, boolean ignoreTransferLimit, boolean simulate);

    long getCharge(ItemStack stack);

    boolean canUse(ItemStack stack, long amount);

    /**
     * Unlike canUse, this also receives the entity using the stack.
     */
    boolean use(ItemStack stack, long amount, LivingEntity entity);

    void chargeFromArmor(ItemStack stack, LivingEntity entity);

    String getToolTip(ItemStack stack);
}
