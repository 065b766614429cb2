// Stand-in for JEI's RecipeType: a category's id and the class of the recipes it shows.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public record RecipeType<T>(ResourceLocation uid, Class<? extends T> recipeClass) {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createRecipeHolderType(ResourceLocation uid) {
        return new RecipeType<>(uid, (Class) RecipeHolder.class);
    }

    public ResourceLocation getUid() { return uid; }
    public Class<? extends T> getRecipeClass() { return recipeClass; }
}
