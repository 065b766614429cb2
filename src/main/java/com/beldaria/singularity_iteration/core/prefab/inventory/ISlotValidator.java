/*
 * Judges whether a stack fits a slot, by index and slot type.
 */
package com.beldaria.singularity_iteration.core.prefab.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * 容器槽位放置规则。
 */
public interface ISlotValidator {
    boolean isValidForSlot(int index, ItemStack stack, SlotType type);

    /**
     * Accepts every upgrade unless overridden.
     */
    default boolean acceptsUpgrade(int slot, ItemStack stack) {
        return true;
    }
}
