// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting is registered by Bootstrap).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<?>> CRAFTING = new RecipeType<>() {
        @Override public String toString() { return "crafting"; }
    };
}
