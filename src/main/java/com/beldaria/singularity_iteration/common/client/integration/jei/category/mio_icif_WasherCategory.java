/*
 * Adds a JEI category for washer recipes directly on AbstractJeiRecipeCategory with its own 150×53
 * layout, since it needs a fluid slot and up to three outputs. setRecipeFor places the ore input,
 * an optional water tank and the outputs on one row at ROW_Y. createExtrasFor adds the progress
 * arrow and text lines below at LINES_Y. The duration of 400 ticks and the rate of 16 EU/t are
 * fixed in createExtrasFor rather than read from the recipe.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.washer.mio_icif_WasherRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public class mio_icif_WasherCategory extends AbstractJeiRecipeCategory<mio_icif_WasherRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "washer");
    public static final RecipeType<RecipeHolder<mio_icif_WasherRecipe>> WASHER_TYPE = RecipeType.createRecipeHolderType(UID);
    /**
     * Layout positions in JEI GUI pixels. The slot X values sit on the shared row ROW_Y, and
     * output slots step right by 18 from OUT_X.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 53;
    private static final int ORE_X = 13;
    private static final int WATER_X = 31;
    private static final int ARROW_X = 55;
    private static final int OUT_X = 85;
    private static final int ROW_Y = 6;
    private static final int LINES_Y = 31;
    /**
     * Built once in the constructor from the washer block and returned on every getIcon() call.
     */
    private final IDrawable icon;

    public mio_icif_WasherCategory(IGuiHelper helper) {
        this.icon = helper.createDrawableItemLike(mio_icif_blocks.WASHER_ELC.get());
    }

    @Override
    public RecipeType<RecipeHolder<mio_icif_WasherRecipe>> getRecipeType() {
        return WASHER_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mio_icif.washer");
    }

    @Nullable
    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    protected void setRecipeFor(IRecipeLayoutBuilder builder, mio_icif_WasherRecipe recipe, IFocusGroup focuses) {
        SiJei.input(builder, ORE_X, ROW_Y).addIngredients(recipe.getIngredient());
        // The water tank appears only when the recipe uses water. Recipes without water leave the
        // WATER_X position blank.
        if (recipe.getWaterAmount() > 0) {
            SiJei.fluid(builder, RecipeIngredientRole.INPUT, WATER_X, ROW_Y,
                    new FluidStack(Fluids.WATER, recipe.getWaterAmount()));
        }
        // The primary output is always built. Secondary and tertiary outputs become EMPTY when
        // their count is zero or less. A primary count of zero also gives an empty stack, which
        // the loop then skips.
        ItemStack[] results = {
                recipe.getPrimaryResult().copyWithCount(recipe.getPrimaryCount()),
                recipe.getSecondaryCount() > 0 ? recipe.getSecondaryResult().copyWithCount(recipe.getSecondaryCount()) : ItemStack.EMPTY,
                recipe.getTertiaryCount() > 0 ? recipe.getTertiaryResult().copyWithCount(recipe.getTertiaryCount()) : ItemStack.EMPTY
        };
        // Slot X depends on the array index, not on how many outputs exist, so a missing secondary
        // leaves a gap. For example, the tertiary output still goes to 85 + 2 × 18 = 121.
        for (int i = 0; i < results.length; i++) {
            if (!results[i].isEmpty()) {
                SiJei.output(builder, OUT_X + i * 18, ROW_Y).addItemStack(results[i]);
            }
        }
    }

    @Override
    protected void createExtrasFor(IRecipeExtrasBuilder builder, mio_icif_WasherRecipe recipe, IFocusGroup focuses) {
        // Fixed for every washer recipe. With the 16 EU/t passed to SiJei.cost, it gives 400 × 16
        // = 6,400 EU.
        int ticks = 400;
        SiJei.arrow(builder, ARROW_X, ROW_Y, ticks);
        SiJei.line(builder, SiJei.cost(ticks, 16L), WIDTH, LINES_Y);
        // Second text line at LINES_Y + 10 = 41, added only when water is used, with the formatted
        // amount filled into the translation key.
        if (recipe.getWaterAmount() > 0) {
            SiJei.line(builder, Component.translatable("jei.mio_icif.washer.water", SiJei.number(recipe.getWaterAmount())), WIDTH, LINES_Y + 10);
        }
    }
}
