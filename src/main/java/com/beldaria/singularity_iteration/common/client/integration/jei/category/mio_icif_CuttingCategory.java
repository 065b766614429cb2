/*
 * Defines the JEI page for metal former cutting recipes as a thin SiItemMachineCategory subclass.
 * The constructor passes the recipe type, title key and metal former block icon to the base class,
 * and the overrides supply the counted ingredient stacks, the result, and the recipe's own
 * processing time and energy per tick, which the base class uses for the page.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.metal_former.cutting.mio_icif_CuttingRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Metal Former — cutting. */
public class mio_icif_CuttingCategory extends SiItemMachineCategory<mio_icif_CuttingRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "cutting");
    public static final RecipeType<RecipeHolder<mio_icif_CuttingRecipe>> CUTTING_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_CuttingCategory(IGuiHelper helper) {
        super(helper, CUTTING_TYPE, "jei.mio_icif.cutting", mio_icif_blocks.METAL_FORMER.get(), 1);
    }

    /**
     * SiJei.withCount turns the ingredient and its required count into the list of stacks shown in
     * the input slot.
     */
    @Override protected List<ItemStack> inputs(mio_icif_CuttingRecipe recipe) {
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override protected ItemStack result(mio_icif_CuttingRecipe recipe) { return recipe.getResult(); }
    /**
     * Duration and energy per tick are read from each recipe, so different cutting recipes can
     * show different times and costs.
     */
    @Override protected int ticks(mio_icif_CuttingRecipe recipe) { return recipe.getProcessingTime(); }
    @Override protected long euPerTick(mio_icif_CuttingRecipe recipe) { return recipe.getEnergyPerTick(); }
}
