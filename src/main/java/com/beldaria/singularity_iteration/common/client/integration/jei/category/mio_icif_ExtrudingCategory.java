/*
 * Shows metal-former extruding recipes in JEI through the shared SiItemMachineCategory layout,
 * with the metal former block as the icon. Unlike the extractor page, the ingredient count,
 * processing time and energy per tick shown here are all read from each recipe.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.metal_former.extruding.mio_icif_ExtrudingRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** JEI category for the metal former's extruding mode. */
public class mio_icif_ExtrudingCategory extends SiItemMachineCategory<mio_icif_ExtrudingRecipe> {
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "extruding");
    public static final RecipeType<RecipeHolder<mio_icif_ExtrudingRecipe>> EXTRUDING_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_ExtrudingCategory(IGuiHelper helper) {
        super(helper, EXTRUDING_TYPE, "jei.mio_icif.extruding", mio_icif_blocks.METAL_FORMER.get(), 1);
    }

    @Override
    protected List<ItemStack> inputs(mio_icif_ExtrudingRecipe recipe) {
        // The ingredient stacks carry the recipe's required count, so a recipe that needs three of
        // an item shows stacks of three.
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override
    protected ItemStack result(mio_icif_ExtrudingRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(mio_icif_ExtrudingRecipe recipe) {
        // Time and power come straight from the recipe, so changing either in a recipe changes
        // this page with no edit here.
        return recipe.getProcessingTime();
    }

    @Override
    protected long euPerTick(mio_icif_ExtrudingRecipe recipe) {
        return recipe.getEnergyPerTick();
    }
}
