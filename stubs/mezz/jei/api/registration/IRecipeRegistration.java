// Stand-in for JEI's IRecipeRegistration: where plugins add the recipes of each category.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);

    IJeiHelpers getJeiHelpers();
}
