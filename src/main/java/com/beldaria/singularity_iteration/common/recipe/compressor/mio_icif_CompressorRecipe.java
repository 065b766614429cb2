/*
 * Declares the compressor's timed single-input recipe. Ingredient, count, result, processing time
 * and per-tick energy are left to the timed base class, and this class adds only the links to its
 * registered type and serializer.
 */
package com.beldaria.singularity_iteration.common.recipe.compressor;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractTimedRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A compressor recipe: {@code count} input items pressed into the result over {@code processing_time} ticks at
 * {@code energy_per_tick} EU.
 */
public class mio_icif_CompressorRecipe extends AbstractTimedRecipe<mio_icif_SingleItemRecipeInput> {
    public mio_icif_CompressorRecipe(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick) {
        super(ingredient, count, result, processingTime, energyPerTick);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_CompressorRecipes.COMPRESSOR_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_CompressorRecipes.COMPRESSOR_TYPE.get();
    }

    /**
     * Hands the constructor to the shared timed-recipe serializer, which creates compressor
     * recipes through it. The constructor's parameter order must therefore match what that
     * serializer supplies.
     */
    public static class Serializer extends AbstractTimedRecipe.Serializer<mio_icif_CompressorRecipe> {
        public Serializer() {
            super(mio_icif_CompressorRecipe::new);
        }
    }
}
