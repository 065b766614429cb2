// Stand-in for JEI's IExtendableCraftingRecipeCategory: JEI's crafting page, which takes extensions per recipe class.
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

import net.minecraft.world.item.crafting.CraftingRecipe;

public interface IExtendableCraftingRecipeCategory {
    /** Throws IllegalArgumentException when the class already has an extension. */
    <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension);
}
