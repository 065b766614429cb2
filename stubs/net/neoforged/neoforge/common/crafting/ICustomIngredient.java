// Stand-in for NeoForge's ICustomIngredient: an ingredient with its own test and codec, wrapped by Ingredient.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();

    boolean isSimple();

    IngredientType<?> getType();

    default Ingredient toVanilla() { return new Ingredient(this); }
}
