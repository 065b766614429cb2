/*
 * Defines the welder's recipe on AbstractSingleInputRecipe. The class keeps no fields of its own
 * and only points getSerializer and getType at the holders in WelderRecipes.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A welder recipe: one input stack turned into a result, read by the generic single-input
 * serializer.
 */
public class WelderRecipe extends AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * Matches GenericSingleInputRecipeSerializer.Factory exactly, which is why WelderRecipe::new
     * works as that factory.
     */
    public WelderRecipe(Ingredient ingredient, int count, ItemStack result) {
        super(ingredient, count, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Resolves the WelderRecipes holder at call time rather than caching it in a field.
        return WelderRecipes.WELDER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return WelderRecipes.WELDER_TYPE.get();
    }
}
