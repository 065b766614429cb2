/*
 * Base JEI category for machines that turn one input slot into one output slot over a number of
 * ticks at a power draw. Subclasses supply the inputs, result, ticks and euPerTick, and may
 * replace lines to show more text. setRecipeFor places the slots and registers fluids held in the
 * stacks as invisible ingredients. createExtrasFor draws the arrow and up to lineCount text lines.
 * Layout is fixed by the pixel constants, and only the height varies, growing with lineCount.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** An ordinary item-in/item-out machine recipe: one input, one output, time + power. */
public abstract class SiItemMachineCategory<T extends Recipe<?>> extends AbstractJeiRecipeCategory<T> {
    /**
     * Pixel positions inside the category; the slots and the arrow share row y 9 and the text
     * lines start at y 34.
     */
    protected static final int WIDTH = 150;
    protected static final int IN_X = 36;
    protected static final int IN_Y = 9;
    protected static final int ARROW_X = 60;
    protected static final int ARROW_Y = 9;
    protected static final int OUT_X = 94;
    protected static final int OUT_Y = 9;
    protected static final int LINES_Y = 34;

    private final RecipeType<RecipeHolder<T>> type;
    private final Component title;
    private final IDrawable icon;
    /**
     * How many text lines the height reserves; lines beyond this from lines() are not drawn.
     */
    private final int lineCount;

    protected SiItemMachineCategory(IGuiHelper gui, RecipeType<RecipeHolder<T>> type, String titleKey, ItemLike icon, int lineCount) {
        this.type = type;
        this.title = Component.translatable(titleKey);
        this.icon = gui.createDrawableItemLike(icon);
        this.lineCount = lineCount;
    }

    /**
     * An empty list leaves out the input slot entirely.
     */
    protected abstract List<ItemStack> inputs(T recipe);

    protected abstract ItemStack result(T recipe);

    protected abstract int ticks(T recipe);

    protected abstract long euPerTick(T recipe);

    /** Text lines below the machine row; by default only the time/power line. */
    protected List<Component> lines(T recipe) {
        return List.of(SiJei.cost(ticks(recipe), euPerTick(recipe)));
    }

    @Override
    public RecipeType<RecipeHolder<T>> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public @Nullable IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // One line gives 34 + 1 × 10 + 1 = 45 pixels; two lines give 55.
        return LINES_Y + lineCount * SiJei.LINE_HEIGHT + 1;
    }

    @Override
    protected void setRecipeFor(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses) {
        List<ItemStack> inputs = inputs(recipe);
        ItemStack result = result(recipe);
        if (!inputs.isEmpty()) {
            SiJei.input(builder, IN_X, IN_Y).addItemStacks(inputs);
        }
        SiJei.mainOutput(builder, OUT_X, OUT_Y).addItemStack(result);
        // Fluids held in the input stacks and in the result become invisible ingredients, so a
        // fluid can bring up this recipe even though no fluid slot is drawn.
        SiJei.contents(builder, RecipeIngredientRole.INPUT, inputs);
        SiJei.contents(builder, RecipeIngredientRole.OUTPUT, List.of(result));
    }

    @Override
    protected void createExtrasFor(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses) {
        // The arrow is animated over the recipe's ticks when they are above 0.
        SiJei.arrow(builder, ARROW_X, ARROW_Y, ticks(recipe));
        List<Component> lines = lines(recipe);
        // Drawn up to the smaller of lineCount and the list size, so a short list leaves empty
        // reserved space and a long one is cut.
        for (int i = 0; i < Math.min(lineCount, lines.size()); i++) {
            SiJei.line(builder, lines.get(i), WIDTH, LINES_Y + i * SiJei.LINE_HEIGHT);
        }
    }
}
