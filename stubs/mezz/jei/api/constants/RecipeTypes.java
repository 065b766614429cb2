// Stand-in for JEI's RecipeTypes: the vanilla categories JEI itself provides.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    private RecipeTypes() {}

    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING =
            RecipeType.createRecipeHolderType(ResourceLocation.withDefaultNamespace("crafting"));
}
