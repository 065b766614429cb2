package com.beldaria.singularity_iteration.common.recipe.fermenter;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A convenience wrapper for the input to a {@link FermenterRecipeSerializer} recipe.
 *
 * @param fluid The fluid to be fermented.
 */
public record FermenterRecipeInput(FluidStack fluid) implements RecipeInput {
    @Override
    public ItemStack getItem(int slot) {
        // Every slot index throws, since size() is 0 and no valid slot exists.
        throw new IllegalArgumentException("The fermenter has no item input (slot " + slot + ")");
    }

    @Override
    public int size() {
        return 0;
    }

}
