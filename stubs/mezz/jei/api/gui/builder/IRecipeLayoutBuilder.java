// Stand-in for JEI's IRecipeLayoutBuilder: where a category puts a recipe's slots.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** Ingredients the recipe is found by without a slot showing them. */
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
