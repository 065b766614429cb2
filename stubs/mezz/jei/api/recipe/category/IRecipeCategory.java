// Stand-in for JEI's IRecipeCategory: a page kind that lays out its recipes' slots and extras.
package mezz.jei.api.recipe.category;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();

    Component getTitle();

    IDrawable getIcon();

    default int getWidth() { return 0; }

    default int getHeight() { return 0; }

    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);

    default void createRecipeExtras(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses) {}

    /** A recipe holder is named by its id; other recipes have no name unless the category gives one. */
    default ResourceLocation getRegistryName(T recipe) {
        return recipe instanceof RecipeHolder<?> holder ? holder.id() : null;
    }
}
