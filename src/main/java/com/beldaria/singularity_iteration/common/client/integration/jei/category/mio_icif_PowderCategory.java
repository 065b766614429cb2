/*
 * Adds a JEI category for powder recipes, shown under the powder machine block and built on the
 * shared item-machine base. The input is the recipe's ingredient at the recipe's own count.
 * Duration and rate are fixed for all powder recipes. No lines() override is given, so the extra
 * text is left to the base class.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_PowderRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class mio_icif_PowderCategory extends SiItemMachineCategory<mio_icif_PowderRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "powder");
    public static final RecipeType<RecipeHolder<mio_icif_PowderRecipe>> POWDER_TYPE = RecipeType.createRecipeHolderType(UID);

    public mio_icif_PowderCategory(IGuiHelper helper) {
        super(helper, POWDER_TYPE, "jei.mio_icif.powder", mio_icif_blocks.POWDER_ELC.get(), 1);
    }

    @Override
    protected List<ItemStack> inputs(mio_icif_PowderRecipe recipe) {
        // The count comes from the recipe, so each displayed stack shows how many items one
        // operation takes.
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override
    protected ItemStack result(mio_icif_PowderRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(mio_icif_PowderRecipe recipe) {
        // Fixed for every recipe; with 2 EU/t this gives 300 × 2 = 600 EU per operation.
        return 300;
    }

    @Override
    protected long euPerTick(mio_icif_PowderRecipe recipe) {
        return 2L;
    }
}
