package com.beldaria.singularity_iteration.core.prefab.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;

/**
 * A machine recipe with one input slot: an ingredient taken {@link #getIngredientCount()} at a time,
 * turned into a result. Subclasses name their type and serializer and add the machine's own
 * figures.
 *
 * @param <I> The machine's input, whose slot 0 holds the stack to process
 */
public abstract class AbstractSingleInputRecipe<I extends RecipeInput> implements Recipe<I> {
    private final Ingredient ingredient;
    private final int ingredientCount;
    private final ItemStack result;

    protected AbstractSingleInputRecipe(Ingredient ingredient, int ingredientCount, ItemStack result) {
        this.ingredient = ingredient;
        this.ingredientCount = ingredientCount;
        this.result = result;
    }

    /** The "ingredient" field every single-input recipe has. */
    public static <R extends AbstractSingleInputRecipe<?>> RecordCodecBuilder<R, Ingredient> ingredientField() {
        // An empty ingredient fails decoding, so a loaded recipe always has something to match.
        return Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(R::getIngredient);
    }

    /** The optional "count" field: how many input items one run takes, 1 when absent. */
    public static <R extends AbstractSingleInputRecipe<?>> RecordCodecBuilder<R, Integer> countField() {
        // Only 1..99 is accepted and anything else fails the recipe's decoding; if the field is
        // absent, one run takes one item.
        return Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(R::getIngredientCount);
    }

    /** The "result" field: the stack one run makes. */
    public static <R extends AbstractSingleInputRecipe<?>> RecordCodecBuilder<R, ItemStack> resultField() {
        return ItemStack.CODEC.fieldOf("result").forGetter(R::getResult);
    }

    @Override
    public boolean matches(I input, Level level) {
        // The stack must match the ingredient and hold enough items for one run.
        ItemStack stack = input.getItem(0);
        // Only checks the count; taking the items out of the slot is left to the machine.
        return ingredient.test(stack) && stack.getCount() >= ingredientCount;
    }

    @Override
    public ItemStack assemble(I input, HolderLookup.Provider registries) {
        // A copy, so the machine can change the output stack without changing the recipe.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Machine recipes have no grid, so any size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The recipe's own stack, not a copy: callers must not change it.
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Holds just the ingredient; the count is not part of this list.
        return NonNullList.of(Ingredient.EMPTY, ingredient);
    }

    @Override
    public boolean isSpecial() {
        // Kept out of the vanilla recipe book, which has no tab for machines.
        return true;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public int getIngredientCount() {
        return ingredientCount;
    }

    public ItemStack getResult() {
        // A copy, so a caller changing the count cannot change the recipe.
        return result.copy();
    }
}
