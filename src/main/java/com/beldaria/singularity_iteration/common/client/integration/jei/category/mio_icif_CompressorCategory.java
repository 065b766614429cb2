/*
 * Defines the JEI page for compressor recipes as a thin SiItemMachineCategory subclass. The
 * constructor passes the recipe type, title key and compressor block icon to the base class, and
 * the overrides supply the counted ingredient stacks, the result, and the recipe's own processing
 * time and energy per tick, which the base class uses for the page.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.compressor.mio_icif_CompressorRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class mio_icif_CompressorCategory extends SiItemMachineCategory<mio_icif_CompressorRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "compressor");
    public static final RecipeType<RecipeHolder<mio_icif_CompressorRecipe>> COMPRESSOR_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_CompressorCategory(IGuiHelper helper) {
        super(helper, COMPRESSOR_TYPE, "jei.mio_icif.compressor", mio_icif_blocks.COMPRESSOR_ELC.get(), 1);
    }

    /**
     * SiJei.withCount turns the ingredient and its required count into the list of stacks shown in
     * the input slot.
     */
    @Override protected List<ItemStack> inputs(mio_icif_CompressorRecipe recipe) {
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override protected ItemStack result(mio_icif_CompressorRecipe recipe) { return recipe.getResult(); }
    /**
     * Unlike the block cutter, duration and energy per tick come from each recipe rather than
     * being fixed.
     */
    @Override protected int ticks(mio_icif_CompressorRecipe recipe) { return recipe.getProcessingTime(); }
    @Override protected long euPerTick(mio_icif_CompressorRecipe recipe) { return recipe.getEnergyPerTick(); }
}
