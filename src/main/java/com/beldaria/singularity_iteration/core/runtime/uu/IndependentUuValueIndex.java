package com.beldaria.singularity_iteration.core.runtime.uu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The index of UU values, keyed by item: a value belongs to an item, whatever the count or data of
 * a stack of it.
 */
public final class IndependentUuValueIndex {
    private IndependentUuValueIndex() {}

    /** An item, by its registry id. */
    public record Key(ResourceLocation item) {}

    public static Key keyOf(ItemStack stack) {
        // Only the item is read, so stacks of one item with different counts or data give equal
        // keys.
        return new Key(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
