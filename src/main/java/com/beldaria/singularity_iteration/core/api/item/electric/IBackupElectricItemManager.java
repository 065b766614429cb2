/*
 * Electric item manager that also reports which stacks it handles.
 */
package com.beldaria.singularity_iteration.core.api.item.electric;

import net.minecraft.world.item.ItemStack;

public interface IBackupElectricItemManager extends IElectricItemManager {

    boolean handles(ItemStack stack);
}
