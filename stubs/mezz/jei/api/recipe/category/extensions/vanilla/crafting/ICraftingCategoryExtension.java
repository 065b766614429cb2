// Stand-in for JEI's ICraftingCategoryExtension: lays out a kind of crafting recipe on JEI's crafting page.
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface ICraftingCategoryExtension<R extends CraftingRecipe> {
    default boolean isHandled(RecipeHolder<R> recipe) { return true; }

    void setRecipe(RecipeHolder<R> recipe, IRecipeLayoutBuilder builder, ICraftingGridHelper craftingGridHelper, IFocusGroup focuses);

    default int getWidth(RecipeHolder<R> recipe) { return 0; }

    default int getHeight(RecipeHolder<R> recipe) { return 0; }
}
