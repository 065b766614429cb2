/*
 * Defines the JEI page for canner canning recipes. setRecipeFor places the first ingredient in the
 * can slot, the second in the food slot and the result on the right, then passes every
 * ingredient's items and the result to SiJei.contents with the input and output roles.
 * createExtrasFor always draws the plus sign, an arrow timed by the processing time, and a cost
 * line built from processing time and energy per tick.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.canner.canning.CanningRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/** Canner canning — item + item → item at processing time × energy per tick. */
public class mio_icif_CanningCategory extends AbstractJeiRecipeCategory<CanningRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "canning");
    public static final RecipeType<RecipeHolder<CanningRecipe>> CANNING_TYPE =
            RecipeType.createRecipeHolderType(UID);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 45;
    private static final int CAN_X = 17;
    private static final int PLUS_X = 38;
    private static final int FOOD_X = 56;
    private static final int ARROW_X = 79;
    private static final int OUT_X = 113;
    private static final int ROW_Y = 9;
    private static final int LINES_Y = 34;

    private final IDrawable icon;

    public mio_icif_CanningCategory(IGuiHelper helper) {
        icon = helper.createDrawableItemLike(mio_icif_blocks.CANNER_ELC.get());
    }

    @Override public RecipeType<RecipeHolder<CanningRecipe>> getRecipeType() { return CANNING_TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.mio_icif.canning"); }
    @Nullable @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }

    @Override
    protected void setRecipeFor(IRecipeLayoutBuilder builder, CanningRecipe recipe, IFocusGroup focuses) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // The size checks let recipes with zero or one ingredient lay out without an index error;
        // a missing ingredient just leaves its slot out.
        if (ingredients.size() > 0) SiJei.input(builder, CAN_X, ROW_Y).addIngredients(ingredients.get(0));
        if (ingredients.size() > 1) SiJei.input(builder, FOOD_X, ROW_Y).addIngredients(ingredients.get(1));
        SiJei.mainOutput(builder, OUT_X, ROW_Y).addItemStack(recipe.getResult());
        // The loop covers every ingredient, so any beyond the second still reach SiJei.contents
        // with the input role even though they have no visible slot.
        for (Ingredient ingredient : ingredients) {
            SiJei.contents(builder, RecipeIngredientRole.INPUT, List.of(ingredient.getItems()));
        }
        SiJei.contents(builder, RecipeIngredientRole.OUTPUT, List.of(recipe.getResult()));
    }

    @Override
    protected void createExtrasFor(IRecipeExtrasBuilder builder, CanningRecipe recipe, IFocusGroup focuses) {
        // Drawn for every recipe, including ones with fewer than two ingredients.
        builder.addRecipePlusSign().setPosition(PLUS_X, ROW_Y + 2);
        SiJei.arrow(builder, ARROW_X, ROW_Y, recipe.getProcessingTime());
        SiJei.line(builder, SiJei.cost(recipe.getProcessingTime(), recipe.getEnergyPerTick()), WIDTH, LINES_Y);
    }
}
