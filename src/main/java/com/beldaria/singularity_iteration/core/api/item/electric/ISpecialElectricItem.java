/*
 * Items that supply their own charge manager per stack.
 */
package com.beldaria.singularity_iteration.core.api.item.electric;

import net.minecraft.world.item.ItemStack;

public interface ISpecialElectricItem {

    IElectricItemManager getManager(ItemStack stack);
}
