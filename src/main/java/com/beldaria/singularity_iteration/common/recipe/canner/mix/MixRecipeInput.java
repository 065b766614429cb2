package com.beldaria.singularity_iteration.common.recipe.canner.mix;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A convenience wrapper for the input to a mix recipe.
 *
 * @param input        The item to apply as input.
 * @param material        The material item
 * @param inputFluid The fluid input.
 */
public record MixRecipeInput(ItemStack input, ItemStack material, FluidStack inputFluid) implements RecipeInput
{
    @Override
    public ItemStack getItem(int slot)
    {
        // Only the two item stacks are addressable by slot; the fluid is reachable only through
        // inputFluid().
        return switch (slot)
        {
            case 0 -> input;
            case 1 -> material;
            default -> throw new IllegalArgumentException("No item for slot " + slot);
        };
    }

    @Override
    public int size()
    {
        // The fluid does not count as a slot, so the size is 2 even when a fluid is present.
        return 2;
    }

    /**
     * An empty fluid stack means the mix has no fluid component.
     */
    public boolean hasFluid() { return !this.inputFluid.isEmpty(); }
}
