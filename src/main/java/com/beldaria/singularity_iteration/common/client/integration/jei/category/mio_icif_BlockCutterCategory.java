/*
 * Defines the JEI page for block cutter recipes on top of SiItemMachineCategory, which receives
 * the recipe type, title key and icon block. The counted ingredient, the result and a fixed
 * duration and energy cost are supplied by overrides, and the page adds a second text line with
 * the recipe's hardness value.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.block_cutter.mio_icif_BlockCutterRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Block Cutter — fixed duration and cost, plus a blade hardness line. */
public class mio_icif_BlockCutterCategory extends SiItemMachineCategory<mio_icif_BlockCutterRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "block_cutter");
    public static final RecipeType<RecipeHolder<mio_icif_BlockCutterRecipe>> BLOCK_CUTTER_TYPE =
            RecipeType.createRecipeHolderType(UID);

    public mio_icif_BlockCutterCategory(IGuiHelper helper) {
        super(helper, BLOCK_CUTTER_TYPE, "jei.mio_icif.block_cutter", mio_icif_blocks.BLOCK_CUTTER.get(), 2);
    }

    @Override protected List<ItemStack> inputs(mio_icif_BlockCutterRecipe recipe) {
        return SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount());
    }

    @Override protected ItemStack result(mio_icif_BlockCutterRecipe recipe) { return recipe.getResult(); }
    /**
     * Every block cutter recipe shows the same 900 ticks and 48 per tick, which is 900 × 48 =
     * 43,200 for one operation, whatever the recipe holds.
     */
    @Override protected int ticks(mio_icif_BlockCutterRecipe recipe) { return 900; }
    @Override protected long euPerTick(mio_icif_BlockCutterRecipe recipe) { return 48L; }

    /**
     * Calls ticks and euPerTick instead of repeating the literals, so the cost line always matches
     * the arrow timing; the second line passes the recipe hardness into a translated text.
     */
    @Override protected List<Component> lines(mio_icif_BlockCutterRecipe recipe) {
        return List.of(
                SiJei.cost(ticks(recipe), euPerTick(recipe)),
                Component.translatable("jei.mio_icif.block_cutter.blade", recipe.getHardness()));
    }
}
