/*
 * Defines the JEI page for blast furnace recipes. setRecipeFor places the counted ore input, an
 * air-cell input only when the recipe consumes air, the main result, and a slag slot only when
 * there is a secondary result. createExtrasFor draws a plus sign between ore and air when air is
 * used, a progress arrow timed by the recipe duration, and one text line under the slots. Both
 * hooks read the same recipe getters, so the extras follow what the slots show.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.recipe.blast_furnace.mio_icif_BlastFurnaceRecipe;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import java.util.List;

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

import org.jetbrains.annotations.Nullable;

public class mio_icif_BlastFurnaceCategory extends AbstractJeiRecipeCategory<mio_icif_BlastFurnaceRecipe> {
    public static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("mio_icif", "blast_furnace");
    public static final RecipeType<RecipeHolder<mio_icif_BlastFurnaceRecipe>> BLAST_FURNACE_TYPE =
            RecipeType.createRecipeHolderType(UID);

    /**
     * Layout constants for a 150×45 page: the *_X values are slot or widget x positions along the
     * single ROW_Y row, and LINES_Y is where the text line sits below it.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 45;
    private static final int ORE_X = 9;
    private static final int PLUS_X = 30;
    private static final int AIR_X = 48;
    private static final int ARROW_X = 71;
    private static final int OUT_X = 105;
    private static final int SLAG_X = 127;
    private static final int ROW_Y = 9;
    private static final int LINES_Y = 34;

    private final IDrawable icon;

    public mio_icif_BlastFurnaceCategory(IGuiHelper helper) {
        icon = helper.createDrawableItemLike(mio_icif_blocks.BLAST_FURNACE.get());
    }

    @Override
    public RecipeType<RecipeHolder<mio_icif_BlastFurnaceRecipe>> getRecipeType() {
        return BLAST_FURNACE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.mio_icif.blast_furnace");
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
    protected void setRecipeFor(IRecipeLayoutBuilder builder, mio_icif_BlastFurnaceRecipe recipe, IFocusGroup focuses) {
        SiJei.input(builder, ORE_X, ROW_Y)
                .addItemStacks(SiJei.withCount(recipe.getIngredient(), recipe.getIngredientCount()));

        // Total air over the whole run, computed in long so a large per-tick cost times a long
        // duration cannot overflow int; for example 5 per tick × 2000 ticks gives 10000.
        long air = (long) recipe.getAirCostPerTick() * recipe.getDuration();
        if (air > 0L) {
            ItemStack cell = new ItemStack(mio_icif_cells.CELL_AIR.get());
            // Clamping to at least 1 keeps the division below from dividing by zero if the cell
            // reports no capacity.
            int perCell = Math.max(1, mio_icif_cells.getCellCapacity(cell));
            // Ceiling division gives the number of cells needed, capped at 64. With air 10000 and
            // 1000 per cell, (10000 + 999) / 1000 = 10 cells, while 10001 needs 11.
            SiJei.input(builder, AIR_X, ROW_Y).addItemStack(cell.copyWithCount((int) Math.min(64L, (air + perCell - 1L) / perCell)));
            SiJei.contents(builder, RecipeIngredientRole.INPUT, List.of(cell));
        }

        SiJei.mainOutput(builder, OUT_X, ROW_Y).addItemStack(recipe.getResult());
        // The slag slot is added only when the recipe has a non-empty secondary result, so
        // single-output recipes show no empty slot.
        if (!recipe.getSecondaryResult().isEmpty()) {
            SiJei.output(builder, SLAG_X, ROW_Y).addItemStack(recipe.getSecondaryResult());
        }
    }

    @Override
    protected void createExtrasFor(IRecipeExtrasBuilder builder, mio_icif_BlastFurnaceRecipe recipe, IFocusGroup focuses) {
        // The plus sign sits between the ore and air slots, so it is drawn only when the recipe
        // uses air.
        if (recipe.getAirCostPerTick() > 0) {
            builder.addRecipePlusSign().setPosition(PLUS_X, ROW_Y + 2);
        }
        SiJei.arrow(builder, ARROW_X, ROW_Y, recipe.getDuration());
        // When air is consumed, the line is a translated text taking the duration in seconds and
        // the per-tick air cost; otherwise it shows only the formatted seconds.
        Component line = recipe.getAirCostPerTick() > 0
                ? Component.translatable("jei.mio_icif.blast_furnace.air",
                        SiJei.seconds(recipe.getDuration()), SiJei.number(recipe.getAirCostPerTick()))
                : Component.literal(SiJei.seconds(recipe.getDuration()));
        SiJei.line(builder, line, WIDTH, LINES_Y);
    }
}
