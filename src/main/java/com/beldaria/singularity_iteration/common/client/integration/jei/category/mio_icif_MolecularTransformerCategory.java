/*
 * Adds a JEI recipe category for molecular transformer recipes by filling in the hooks of the
 * shared item-machine category base: inputs, result, duration, per-tick rate and extra text lines.
 * The input slot shows only the alternatives of the recipe's first ingredient. Energy is shown as
 * one total EU line read straight from the recipe, while ticks() and euPerTick() both return zero.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.molecular_transformer.mio_icif_MolecularTransformerRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class mio_icif_MolecularTransformerCategory extends SiItemMachineCategory<mio_icif_MolecularTransformerRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "molecular_transformer");
    public static final RecipeType<RecipeHolder<mio_icif_MolecularTransformerRecipe>> MOLECULAR_TRANSFORMER_TYPE = RecipeType.createRecipeHolderType(UID);

    public mio_icif_MolecularTransformerCategory(IGuiHelper helper) {
        super(helper, MOLECULAR_TRANSFORMER_TYPE, "jei.mio_icif.molecular_transformer", mio_icif_blocks.MOLECULAR_TRANSFORMER.get(), 1);
    }

    @Override
    protected List<ItemStack> inputs(mio_icif_MolecularTransformerRecipe recipe) {
        // Only the first ingredient is used, so a recipe with two ingredients shows just the
        // stacks that match the first. The emptiness check returns an empty list instead of
        // failing on get(0).
        return recipe.getIngredients().isEmpty() ? List.of() : List.of(recipe.getIngredients().get(0).getItems());
    }

    @Override
    protected ItemStack result(mio_icif_MolecularTransformerRecipe recipe) {
        return recipe.getResult();
    }

    @Override
    protected int ticks(mio_icif_MolecularTransformerRecipe recipe) {
        // Zero, because this machine's energy is shown as a whole EU cost in lines() rather than
        // as a duration and rate.
        return 0;
    }

    @Override
    protected long euPerTick(mio_icif_MolecularTransformerRecipe recipe) {
        return 0;
    }

    @Override
    protected List<Component> lines(mio_icif_MolecularTransformerRecipe recipe) {
        // One line, for example "1,000 EU" if SiJei.number groups digits. The cost comes from
        // getEuCost() and is not derived from ticks() and euPerTick().
        return List.of(Component.literal(SiJei.number(recipe.getEuCost()) + " EU"));
    }
}
