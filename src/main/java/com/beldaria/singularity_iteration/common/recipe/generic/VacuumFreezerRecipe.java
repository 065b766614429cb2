/*
 * Makes vacuum freezer recipes from one ingredient, an ingredient count and a result, all kept by
 * AbstractSingleInputRecipe, plus overrides returning the holders in VacuumFreezerRecipes.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A vacuum freezer recipe: one input stack turned into a result, read by the generic single-input
 * serializer.
 */
public class VacuumFreezerRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    public VacuumFreezerRecipe(Ingredient ingredient, int count, ItemStack result) {
        super(ingredient, count, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // The game uses getSerializer to write this recipe back out, so it must return the
        // serializer registered for the vacuum freezer.
        return VacuumFreezerRecipes.VACUUM_FREEZER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return VacuumFreezerRecipes.VACUUM_FREEZER_TYPE.get();
    }
}
