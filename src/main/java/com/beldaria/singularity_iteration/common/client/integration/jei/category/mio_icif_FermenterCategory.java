/*
 * Builds the fermenter's JEI page directly on AbstractJeiRecipeCategory. setRecipeFor places the
 * input fluid, the output fluid and any byproduct on one row. createExtrasFor adds the progress
 * arrow and the text lines for heat and byproduct below that row. Each method reads the byproduct
 * on its own and skips it when it is empty, so the byproduct slot and its text line appear
 * together or not at all.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.recipe.fermenter.FermenterRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.Arrays;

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
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/** JEI category for the fermenter: fluid in, fluid out, optional byproduct, with the heat needed. */
public class mio_icif_FermenterCategory extends AbstractJeiRecipeCategory<FermenterRecipe> {
    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "fermenter");
    public static final RecipeType<RecipeHolder<FermenterRecipe>> FERMENTER_TYPE =
            RecipeType.createRecipeHolderType(UID);

    /**
     * Fixed pixel layout: one slot row at ROW_Y with the arrow between IN_X and OUT_X, then text
     * lines from LINES_Y, spaced 10 apart.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 51;
    private static final int IN_X = 31;
    private static final int ARROW_X = 55;
    private static final int OUT_X = 85;
    private static final int ROW_Y = 6;
    private static final int LINES_Y = 30;

    private final IDrawable icon;

    public mio_icif_FermenterCategory(IGuiHelper helper) {
        icon = helper.createDrawableItemLike(mio_icif_blocks.FERMENTER_ELC.get());
    }

    @Override
    public RecipeType<RecipeHolder<FermenterRecipe>> getRecipeType() {
        return FERMENTER_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mio_icif.fermenter");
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
    protected void setRecipeFor(IRecipeLayoutBuilder builder, FermenterRecipe recipe, IFocusGroup focuses) {
        // An input ingredient may list several fluid stacks. They are reduced to distinct fluid
        // kinds, so the slot cycles through each kind once, all shown at the ingredient's single
        // amount.
        SiJei.fluids(builder, RecipeIngredientRole.INPUT, IN_X, ROW_Y,
                Arrays.stream(recipe.getInput().getFluids()).map(FluidStack::getFluid).distinct().toList(),
                recipe.getInput().amount());
        SiJei.fluid(builder, RecipeIngredientRole.OUTPUT, OUT_X, ROW_Y, recipe.getOutput());
        ItemStack byproduct = recipe.getByproduct();
        if (!byproduct.isEmpty()) {
            // The byproduct slot sits at x 103, to the right of the output fluid at OUT_X.
            SiJei.output(builder, 103, ROW_Y).addItemStack(byproduct);
        }
    }

    @Override
    protected void createExtrasFor(IRecipeExtrasBuilder builder, FermenterRecipe recipe, IFocusGroup focuses) {
        // Arrow ticks are heat divided by 100 and rounded up, with a minimum of 1. Heat 250 gives
        // (250 + 99) / 100 = 3; heat 0 gives 0, which is raised to 1.
        int ticks = Math.max(1, (recipe.getHeat() + 100 - 1) / 100);
        SiJei.arrow(builder, ARROW_X, ROW_Y, ticks);

        SiJei.line(builder, Component.translatable("jei.mio_icif.fermenter.heat",
                SiJei.number(recipe.getHeat())), WIDTH, LINES_Y);

        ItemStack byproduct = recipe.getByproduct();
        if (!byproduct.isEmpty()) {
            // The second line sits 10 px lower and gives the byproduct's count, name and interval.
            // It is drawn only when a byproduct exists.
            SiJei.line(builder, Component.translatable("jei.mio_icif.fermenter.byproduct",
                    byproduct.getCount(), byproduct.getHoverName(),
                    SiJei.number(recipe.getByproductInterval())), WIDTH, LINES_Y + 10);
        }
    }
}
