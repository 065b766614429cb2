/*
 * Shows extractor recipes in JEI by feeding the shared SiItemMachineCategory layout, with the
 * extractor block as the icon. The constructor hands the base class the recipe type built from UID
 * and the translation key, and the four overrides supply each recipe's ingredient, result and
 * timing.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.extractor.mio_icif_ExtractorRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** JEI category for the extractor; every recipe runs 300 ticks at 2 EU per tick. */
public class mio_icif_ExtractorCategory extends SiItemMachineCategory<mio_icif_ExtractorRecipe> {
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "extractor");
    /**
     * The type wraps RecipeHolder and reuses UID, so JEI is given holders under the same id as the
     * category.
     */
    public static final RecipeType<RecipeHolder<mio_icif_ExtractorRecipe>> EXTRACTOR_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_ExtractorCategory(IGuiHelper helper) {
        super(helper, EXTRACTOR_TYPE, "jei.mio_icif.extractor", mio_icif_blocks.EXTRACTOR_ELC.get(), 1);
    }

    @Override
    protected List<ItemStack> inputs(mio_icif_ExtractorRecipe recipe) {
        // The ingredient is always shown with a count of one; the extruding page uses the recipe's
        // own count instead.
        return SiJei.withCount(recipe.getIngredient(), 1);
    }

    @Override
    protected ItemStack result(mio_icif_ExtractorRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(mio_icif_ExtractorRecipe recipe) {
        // Timing ignores the recipe, so every extractor page shows 300 ticks at 2 EU per tick,
        // which is 600 EU per operation.
        return 300;
    }

    @Override
    protected long euPerTick(mio_icif_ExtractorRecipe recipe) {
        return 2L;
    }
}
