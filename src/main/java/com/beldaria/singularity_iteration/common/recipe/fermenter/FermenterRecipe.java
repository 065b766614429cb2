package com.beldaria.singularity_iteration.common.recipe.fermenter;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A fermenter recipe which turns an input fluid into an output fluid, with an optional item byproduct.
 * It has no item inputs or outputs of its own.
 */
public class FermenterRecipe implements Recipe<FermenterRecipeInput> {

    /**
     * Used when a recipe omits byproduct_interval in its data.
     */
    public static final int DEFAULT_BYPRODUCT_INTERVAL = 500;

    private final String group;
    private final SizedFluidIngredient input;
    private final int heat;
    private final FluidStack output;

    private final ItemStack byproduct;
    private final int byproductInterval;

    /**
     * Instantiates a new ferment recipe.
     *
     * @param group             Recipe group (optional)
     * @param input             The fluid it consumes
     * @param heat              The heat it requires
     * @param output            The fluid it produces for output
     * @param byproduct         The item byproduct produced for each interval
     * @param byproductInterval The interval between each byproduct
     */
    public FermenterRecipe(String group, SizedFluidIngredient input, int heat, FluidStack output, ItemStack byproduct, int byproductInterval) {
        this.group = group;
        this.input = input;
        this.heat = heat;
        this.output = output;
        this.byproduct = byproduct;
        this.byproductInterval = byproductInterval;
    }

    /**
     * Checks whether the input ingredient of this recipe accepts the given fluid.
     *
     * @param fluid A fluid to check for
     * @return Whether the fluid matches the input ingredient
     */
    public boolean accepts(Fluid fluid) {
        // Tests with a one-unit stack, so only the fluid type is checked here, not the amount the
        // ingredient asks for.
        return input.ingredient().test(new FluidStack(fluid, 1));
    }

    @Override
    public boolean matches(FermenterRecipeInput recipeInput, Level level) {
        // Empty fluid never matches. Only the ingredient is tested, not the required amount, so
        // callers must check that there is enough fluid themselves.
        return !recipeInput.fluid().isEmpty() && input.ingredient().test(recipeInput.fluid());
    }

    @Override
    public ItemStack assemble(FermenterRecipeInput recipeInput, HolderLookup.Provider registries) {
        // Fermenting yields a fluid, not an item, so there is no item result; the fluid is read
        // through getOutput().
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // This recipe has no crafting grid, so any size is accepted.
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Empty because the input is a fluid, which an item Ingredient cannot represent.
        return NonNullList.create();
    }

    @Override
    public boolean isSpecial() {
        // Marked special so the vanilla recipe book does not try to show it, since it has no item
        // ingredients or results.
        return true;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public RecipeSerializer<?> getSerializer()
    {
        return FermenterRecipes.FERMENTER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return FermenterRecipes.FERMENTER_TYPE.get();
    }

    public SizedFluidIngredient getInput() {
        return input;
    }

    public int getHeat() {
        return heat;
    }

    public FluidStack getOutput() {
        // Returns a copy so that callers changing the amount cannot change the stored recipe
        // output.
        return output.copy();
    }

    public ItemStack getByproduct() {
        // Copied for the same reason; the result may be empty if the recipe has no byproduct.
        return byproduct.copy();
    }

    public int getByproductInterval() {
        return byproductInterval;
    }
}
