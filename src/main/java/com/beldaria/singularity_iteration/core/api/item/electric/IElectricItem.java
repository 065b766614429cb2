/*
 * Declares per-stack electric properties: energy provision, maximum charge, tier and transfer
 * limit, all read from the stack.
 */
package com.beldaria.singularity_iteration.core.api.item.electric;

import net.minecraft.world.item.ItemStack;

public interface IElectricItem {

    boolean canProvideEnergy(ItemStack stack);

    long getMaxCharge(ItemStack stack);

    int getTier(ItemStack stack);

    long getTransferLimit(ItemStack stack);
}
