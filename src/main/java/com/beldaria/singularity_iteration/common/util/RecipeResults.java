package com.beldaria.singularity_iteration.common.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Guarded lookup of a {@link Recipe}'s result {@link ItemStack}: a null recipe, a null result or a
 * {@link RuntimeException} from {@link Recipe#getResultItem(HolderLookup.Provider)} all yield
 * {@link ItemStack#EMPTY} so callers can filter uniformly.
 */
public final class RecipeResults {

    private RecipeResults() {}

    public static ItemStack of(Recipe<?> recipe, HolderLookup.Provider registries) {
        if (recipe == null) return ItemStack.EMPTY;
        try {
            ItemStack result = recipe.getResultItem(registries);
            return result == null ? ItemStack.EMPTY : result;
        } catch (RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }
}
