package com.beldaria.singularity_iteration.common.recipe.metal_former.extruding;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractTimedRecipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * A metal former extruding recipe: {@code count} input items pressed through the die into the result over
 * {@code processing_time} ticks at {@code energy_per_tick} EU.
 */
public class mio_icif_ExtrudingRecipe extends AbstractTimedRecipe<mio_icif_SingleItemRecipeInput> {
    /**
     * The serializer binds to this constructor by reference, so its parameter order is the order
     * in which fields are decoded.
     */
    public mio_icif_ExtrudingRecipe(Ingredient ingredient, int count, ItemStack result, int processingTime, int energyPerTick) {
        super(ingredient, count, result, processingTime, energyPerTick);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Read from the deferred holder on every call, so this throws if called before
        // registration has run.
        return mio_icif_ExtrudingRecipes.EXTRUDING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return mio_icif_ExtrudingRecipes.EXTRUDING_TYPE.get();
    }
}
