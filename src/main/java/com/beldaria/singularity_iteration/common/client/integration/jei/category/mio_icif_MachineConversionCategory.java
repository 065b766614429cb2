/*
 * Lays out MachineConversion records in JEI, with one category instance per machine and a recipe
 * type for each from typeFor. setRecipe places fluid inputs, then item inputs, left to right, then
 * the outputs after the arrow. createRecipeExtras draws the arrow and the note lines. Both rely on
 * firstX and arrowX, which recompute the same centred positions from the recipe's slot counts, so
 * the slots and the arrow stay aligned. Height is fixed at construction from the line count the
 * caller passes.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.blockentity.MachineConversion;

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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Generic JEI page for one machine's conversions. It shows the machine in the category tab and
 * draws inputs -> progress arrow -> outputs, centred on the 160-px page, with note lines below.
 * One instance per machine.
 */
public class mio_icif_MachineConversionCategory implements IRecipeCategory<MachineConversion> {

    private static final int WIDTH = 160;
    private static final int ROW_Y = 6;
    private static final int LINES_Y = 30;
    /**
     * Horizontal spacing: slots are PITCH apart, the arrow is TO_ARROW past the last input, and
     * the first output is TO_OUTPUT past the arrow.
     */
    private static final int PITCH = 18;
    private static final int TO_ARROW = 24;
    private static final int TO_OUTPUT = 30;

    private final RecipeType<MachineConversion> type;
    private final ItemLike machine;
    private final IDrawable icon;
    private final int height;

    public mio_icif_MachineConversionCategory(IGuiHelper helper, ItemLike machine, int lineCount) {
        this.type = typeFor(machine);
        this.machine = machine;
        this.icon = helper.createDrawableItemLike(machine);
        // Reserves 10 px per note line below LINES_Y, for at least one line. A lineCount of 3
        // gives 30 + 30 + 1 = 61.
        this.height = LINES_Y + Math.max(1, lineCount) * 10 + 1;
    }

    /** Recipe type per machine: mio_icif:conversion/&lt;item path&gt;. */
    public static RecipeType<MachineConversion> typeFor(ItemLike machine) {
        // Only the path of the machine's item id is kept; the type id is always in the mio_icif
        // namespace.
        String path = BuiltInRegistries.ITEM.getKey(machine.asItem()).getPath();
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath("mio_icif",
                "conversion/" + path), MachineConversion.class);
    }

    @Override
    public RecipeType<MachineConversion> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        // The title is the machine item's display name, so it follows the game's language.
        return new ItemStack(machine).getHoverName();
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
        return height;
    }

    private static int inputs(MachineConversion recipe) {
        // The minimum of 1 keeps one position reserved when a recipe has no inputs; setRecipe
        // draws the machine there.
        return Math.max(1, recipe.fluidInputs().size() + recipe.itemInputs().size());
    }

    /** First slot position that centres inputs+arrow+outputs as one group. */
    private static int firstX(MachineConversion recipe) {
        int outputs = Math.max(1, recipe.fluidOutputs().size() + recipe.itemOutputs().size());
        // With 2 inputs and 1 output the span is 18 + 24 + 30 + 0 + 16 = 88, so the first slot
        // sits at (160 - 88) / 2 = 36.
        int span = (inputs(recipe) - 1) * PITCH + TO_ARROW + TO_OUTPUT
                + (outputs - 1) * PITCH + 16;
        return (WIDTH - span) / 2;
    }

    private static int arrowX(MachineConversion recipe) {
        // With firstX at 36 and two inputs, the arrow lands at 36 + 18 + 24 = 78.
        return firstX(recipe) + (inputs(recipe) - 1) * PITCH + TO_ARROW;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MachineConversion recipe, IFocusGroup focuses) {
        int x = firstX(recipe);

        // A recipe with no inputs shows the machine in the first position as a render-only slot,
        // so the machine is not counted as an ingredient.
        if (recipe.fluidInputs().isEmpty() && recipe.itemInputs().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, x, ROW_Y).addItemLike(machine);
        }
        for (List<FluidStack> fluids : recipe.fluidInputs()) {
            List<Fluid> kinds = fluids.stream().map(FluidStack::getFluid).toList();
            // The slot cycles through the alternatives but shows the first stack's amount, so each
            // list needs at least one stack.
            SiJei.fluids(builder, RecipeIngredientRole.INPUT, x, ROW_Y, kinds, fluids.get(0).getAmount());
            x += PITCH;
        }
        for (List<ItemStack> items : recipe.itemInputs()) {
            SiJei.input(builder, x, ROW_Y).addItemStacks(items);
            x += PITCH;
        }

        // Outputs restart from the arrow position instead of following on from x, so they match
        // where createRecipeExtras draws the arrow. With the arrow at 78, the first output is at
        // 108.
        x = arrowX(recipe) + TO_OUTPUT;
        for (FluidStack fluid : recipe.fluidOutputs()) {
            SiJei.fluid(builder, RecipeIngredientRole.OUTPUT, x, ROW_Y, fluid);
            x += PITCH;
        }
        for (ItemStack item : recipe.itemOutputs()) {
            SiJei.output(builder, x, ROW_Y).addItemStack(item);
            x += PITCH;
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, MachineConversion recipe, IFocusGroup focuses) {
        SiJei.arrow(builder, arrowX(recipe), ROW_Y, recipe.ticks());

        int y = LINES_Y;
        // Notes are drawn one per line, 10 px apart, in list order, starting at LINES_Y.
        for (Component note : recipe.notes()) {
            SiJei.line(builder, note, WIDTH, y);
            y += 10;
        }
    }
}
