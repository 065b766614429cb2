/*
 * Adapts JEI's category callbacks, which receive recipe-manager holders, to subclasses that work
 * on the bare recipe. Each final override unwraps the holder with value() and passes the builder
 * and focuses on unchanged.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * A JEI category over the recipe-manager holders of one recipe type; subclasses lay out the
 * recipe itself, unwrapped from its holder.
 */
public abstract class AbstractJeiRecipeCategory<T extends Recipe<?>> implements IRecipeCategory<RecipeHolder<T>> {
    @Override
    public final void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<T> recipe, IFocusGroup focuses) {
        // Only the recipe reaches the subclass; the holder's id is dropped here.
        setRecipeFor(builder, recipe.value(), focuses);
    }

    @Override
    public final void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<T> recipe, IFocusGroup focuses) {
        createExtrasFor(builder, recipe.value(), focuses);
    }

    /**
     * Subclasses place their slots here, because setRecipe is final and cannot be overridden.
     */
    protected abstract void setRecipeFor(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    protected abstract void createExtrasFor(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses);
}
