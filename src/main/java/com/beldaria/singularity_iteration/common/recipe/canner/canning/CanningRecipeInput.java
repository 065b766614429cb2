package com.beldaria.singularity_iteration.common.recipe.canner.canning;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 *  A convenience wrapper for the input to a canning recipe.
 *
 * @param inputCan The input can to fill into the canner
 * @param material The material item
 */
public record CanningRecipeInput(ItemStack inputCan, ItemStack material) implements RecipeInput {
    @Override
    public ItemStack getItem(int slot)
    {
        // Slot 0 is always the can and slot 1 the material; any other index throws rather than
        // returning an empty stack.
        return switch (slot)
        {
            case 0 -> inputCan;
            case 1 -> material;
            default -> throw new IllegalArgumentException("No item for slot " + slot);
        };
    }

    @Override
    public int size()
    {
        // Must stay in step with the switch above, since callers iterate slots 0 to size() - 1.
        return 2;
    }
}
