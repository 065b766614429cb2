package com.beldaria.singularity_iteration.common.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * The input of a single-slot machine recipe: the stack in the machine's input slot.
 *
 * @param item The stack to process
 */
public record mio_icif_SingleItemRecipeInput(ItemStack item) implements RecipeInput {
    @Override
    public ItemStack getItem(int slot) {
        // Only slot 0 exists; any other index throws, as vanilla's single input does.
        if (slot != 0) {
            throw new IllegalArgumentException("No item for slot " + slot);
        }
        // Hands back the held stack itself, so changes the caller makes to it reach this input's
        // stack.
        return item;
    }

    @Override
    public int size() {
        // Keeps any loop bounded by size() to slot 0.
        return 1;
    }
}
