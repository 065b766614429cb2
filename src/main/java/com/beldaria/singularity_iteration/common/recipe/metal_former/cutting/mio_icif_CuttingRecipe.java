/*
 * Defines the metal former's cutting recipe on top of AbstractTimedRecipe, which holds the
 * ingredient, count, result, processing time and energy per tick passed through the constructor.
 * The nested Serializer reuses AbstractTimedRecipe.Serializer with this constructor as its
 * factory, and mio_icif_CuttingRecipes registers it. getType and getSerializer point back at those
 * registered holders.
 */
package com.beldaria.singularity_iteration.common.recipe.metal_former.cutting;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractTimedRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A metal former cutting recipe: {@code count} input items cut into the result over {@code processing_time} ticks
 * at {@code energy_per_tick} EU.
 */
public class mio_icif_CuttingRecipe extends AbstractTimedRecipe<mio_icif_SingleItemRecipeInput> {
    public mio_icif_CuttingRecipe(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick) {
        super(ingredient, count, result, processingTime, energyPerTick);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_CuttingRecipes.CUTTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_CuttingRecipes.CUTTING_TYPE.get();
    }

    /**
     * Exists as a named class so the registry entry can use Serializer::new; its only job is to
     * supply the constructor reference, whose parameter list must fit the factory that
     * AbstractTimedRecipe.Serializer takes.
     */
    public static class Serializer extends AbstractTimedRecipe.Serializer<mio_icif_CuttingRecipe> {
        public Serializer() {
            super(mio_icif_CuttingRecipe::new);
        }
    }
}
