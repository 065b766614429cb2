/*
 * Adds a JEI category for rolling recipes, displayed under the metal former block through the
 * shared item-machine base. Unlike the powder and polymerizer categories, the duration and energy
 * rate are read from each recipe, so different rolling recipes show different values. The input is
 * the ingredient at the recipe's count.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.metal_former.rolling.mio_icif_RollingRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class mio_icif_RollingCategory extends SiItemMachineCategory<mio_icif_RollingRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "rolling");
    public static final RecipeType<RecipeHolder<mio_icif_RollingRecipe>> ROLLING_TYPE = RecipeType.createRecipeHolderType(UID);

    public mio_icif_RollingCategory(IGuiHelper helper) {
        super(helper, ROLLING_TYPE, "jei.mio_icif.rolling", mio_icif_blocks.METAL_FORMER.get(), 1);
    }

    @Override
    protected List<ItemStack> inputs(mio_icif_RollingRecipe recipe) {
        // The ingredient's matching stacks are shown at the count one operation consumes.
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override
    protected ItemStack result(mio_icif_RollingRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(mio_icif_RollingRecipe recipe) {
        // Per-recipe value, passed to the base class as the duration.
        return recipe.getProcessingTime();
    }

    @Override
    protected long euPerTick(mio_icif_RollingRecipe recipe) {
        // Per-recipe rate; the base class pairs it with getProcessingTime().
        return recipe.getEnergyPerTick();
    }
}
