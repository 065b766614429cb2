/*
 * Builds JEI pages for moving fluid between cells and a tank, with one class serving two recipe
 * types chosen by the toTank flag. recipes() scans the fluid registry and makes one CellFill per
 * source fluid that has a filled cell holding fluid, and the same list can feed both directions.
 * setRecipe lays out either fluid plus empty cell into a filled cell, or a filled cell into fluid
 * plus an empty cell. createRecipeExtras shows a fixed 200-tick arrow and a cost of 4 per tick for
 * every page.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Cell ↔ tank pages: filling an empty cell from the tank, or emptying a filled
 * cell into it. One page per source fluid that has a matching cell.
 */
public class mio_icif_CannerTankCategory implements IRecipeCategory<mio_icif_CannerTankCategory.CellFill> {

    /**
     * Both recipe types carry CellFill values and differ only by id, so one recipe list can be
     * registered under each.
     */
    public static final RecipeType<CellFill> FILL_FROM_TANK_TYPE =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "fill_from_tank"), CellFill.class);
    public static final RecipeType<CellFill> EMPTY_TO_TANK_TYPE =
            new RecipeType<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "empty_to_tank"), CellFill.class);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 41;
    private static final int ROW_Y = 6;
    private static final int LINES_Y = 30;
    private static final int FLUID_X = 13;
    private static final int PLUS_X = 34;
    private static final int EMPTY_X = 52;
    private static final int FILL_ARROW_X = 75;
    private static final int FILLED_X = 105;
    /**
     * FULL_X, DRAIN_ARROW_X and OUT_X belong to the emptying layout; the other x values belong to
     * the filling layout.
     */
    private static final int FULL_X = 31;
    private static final int DRAIN_ARROW_X = 55;
    private static final int OUT_X = 85;

    /**
     * One cell conversion: the empty cell, the fluid a filled cell holds, and that filled cell.
     */
    public record CellFill(ItemStack empty, FluidStack fluid, ItemStack filled) {}

    /**
     * Set once in the constructor; it selects the recipe type, the title key, the slot layout and
     * the extras.
     */
    private final boolean toTank;
    private final IDrawable icon;

    public static List<CellFill> recipes() {
        List<CellFill> recipes = new ArrayList<>();
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            // Skips the empty fluid and any fluid whose default state is not a source, so flowing
            // variants do not give duplicate pages.
            if (fluid == Fluids.EMPTY || !fluid.isSource(fluid.defaultFluidState())) continue;
            ItemStack filled = mio_icif_cells.getFilledCellForFluidStack(fluid);
            FluidStack inside = mio_icif_cells.getCellFluid(filled);
            // Fluids with no matching cell, or whose cell reports no fluid inside, produce no
            // page.
            if (filled.isEmpty() || inside.isEmpty()) continue;
            recipes.add(new CellFill(mio_icif_cells.getEmptyCellForStack(filled), inside, filled));
        }
        return recipes;
    }

    public mio_icif_CannerTankCategory(IGuiHelper helper, boolean toTank) {
        this.toTank = toTank;
        icon = helper.createDrawableItemLike(mio_icif_blocks.CANNER_ELC.get());
    }

    @Override public RecipeType<CellFill> getRecipeType() { return toTank ? EMPTY_TO_TANK_TYPE : FILL_FROM_TANK_TYPE; }
    @Override public Component getTitle() { return Component.translatable(toTank ? "jei.mio_icif.empty_to_tank" : "jei.mio_icif.fill_from_tank"); }
    @Nullable @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return WIDTH; }
    @Override public int getHeight() { return HEIGHT; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CellFill recipe, IFocusGroup focuses) {
        if (toTank) {
            SiJei.input(builder, FULL_X, ROW_Y).addItemStack(recipe.filled());
            // The fluid output goes at DRAIN_ARROW_X + 30 = 85, just past the arrow, and the empty
            // cell at FILLED_X - 2 = 103.
            fluid(builder, RecipeIngredientRole.OUTPUT, DRAIN_ARROW_X + 30, recipe.fluid());
            SiJei.output(builder, FILLED_X - 2, ROW_Y).addItemStack(recipe.empty());
        } else {
            fluid(builder, RecipeIngredientRole.INPUT, FLUID_X, recipe.fluid());
            SiJei.input(builder, EMPTY_X, ROW_Y).addItemStack(recipe.empty());
            SiJei.output(builder, FILLED_X, ROW_Y).addItemStack(recipe.filled());
        }
    }

    /**
     * Using the fluid amount as the renderer capacity makes the 16×16 gauge draw as full for every
     * fluid amount.
     */
    private static void fluid(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, FluidStack fluid) {
        builder.addSlot(role, x, ROW_Y).setStandardSlotBackground()
                .addFluidStack(fluid.getFluid(), fluid.getAmount())
                .setFluidRenderer(fluid.getAmount(), false, 16, 16);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CellFill recipe, IFocusGroup focuses) {
        // The same 200 ticks drive the arrow and the cost line, which is 200 × 4 = 800 per
        // operation.
        int ticks = 200;
        if (toTank) {
            // FULL_X + 24 = 55, the same x as DRAIN_ARROW_X, placing the arrow between the filled
            // cell and the fluid slot.
            SiJei.arrow(builder, FULL_X + 24, ROW_Y, ticks);
        } else {
            // The plus sign only fits the filling layout, where it separates the fluid slot from
            // the empty cell.
            builder.addRecipePlusSign().setPosition(PLUS_X, ROW_Y + 2);
            SiJei.arrow(builder, FILL_ARROW_X, ROW_Y, ticks);
        }
        SiJei.line(builder, SiJei.cost(ticks, 4L), WIDTH, LINES_Y);
    }
}
