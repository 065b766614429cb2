// Stand-in for JEI's IVanillaCategoryExtensionRegistration: where plugins extend JEI's own crafting page.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;

public interface IVanillaCategoryExtensionRegistration {
    IExtendableCraftingRecipeCategory getCraftingCategory();

    IJeiHelpers getJeiHelpers();
}
