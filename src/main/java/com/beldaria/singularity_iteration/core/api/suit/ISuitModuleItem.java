package com.beldaria.singularity_iteration.core.api.suit;

import net.minecraft.world.item.ItemStack;

/**
 * An item that carries a suit unit. Any item can opt in by implementing this interface.
 */
public interface ISuitModuleItem {

    /** The unit this item carries. */
    SuitModuleSpec suitModule(ItemStack stack);
}
