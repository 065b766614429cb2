/*
 * Static helpers that the JEI categories share. They turn ticks and EU values into text, with 20
 * ticks per second and comma-grouped numbers. They add item and fluid slots with the standard
 * backgrounds. For fluids they gather the cells and buckets that hold them and register these as
 * invisible ingredients. They also place the recipe arrow and centred grey text lines.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei.category;

import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * Shared pieces of the JEI display: text formatting, slot/extra placement helpers and
 * container handling.
 */
public final class SiJei {
    public static final int TEXT_COLOR = 0xFF808080;
    public static final int LINE_HEIGHT = 10;
    public static final int ARROW_W = 24;
    public static final int ARROW_H = 17;

    private SiJei() {
    }

    // === numbers ======

    public static String seconds(int ticks) {
        // Whole seconds print without decimals: 40 ticks gives "2 s", and 30 ticks gives "1.5 s".
        return ticks % 20 == 0 ? (ticks / 20) + " s" : String.format(Locale.ROOT, "%.1f s", ticks / 20f);
    }

    public static String number(long n) {
        // Locale.ROOT fixes the comma grouping, so 1234567 prints as "1,234,567" whatever the game
        // language is.
        return String.format(Locale.ROOT, "%,d", n);
    }

    public static Component cost(int ticks, long euPerTick) {
        // Without power only the time is shown. Otherwise the total is rate × ticks, so 200 ticks
        // at 32 EU/t gives a total of 6,400.
        if (euPerTick <= 0) {
            return Component.literal(seconds(ticks));
        }
        return Component.translatable("jei.mio_icif.cost", seconds(ticks), number(euPerTick), number(euPerTick * ticks));
    }

    public static Component rate(int ticks, long euPerTick) {
        return Component.translatable("jei.mio_icif.rate", seconds(ticks), number(euPerTick));
    }

    public static Component total(long eu) {
        return Component.translatable("jei.mio_icif.total", number(eu));
    }

    // === slots ======

    public static IRecipeSlotBuilder input(IRecipeLayoutBuilder builder, int x, int y) {
        return builder.addSlot(RecipeIngredientRole.INPUT, x, y).setStandardSlotBackground();
    }

    public static IRecipeSlotBuilder output(IRecipeLayoutBuilder builder, int x, int y) {
        return builder.addSlot(RecipeIngredientRole.OUTPUT, x, y).setStandardSlotBackground();
    }

    public static IRecipeSlotBuilder mainOutput(IRecipeLayoutBuilder builder, int x, int y) {
        return builder.addSlot(RecipeIngredientRole.OUTPUT, x, y).setOutputSlotBackground();
    }

    /** A fluid slot with the amount shown and its item containers added as invisible ingredients. */
    public static IRecipeSlotBuilder fluid(IRecipeLayoutBuilder builder, RecipeIngredientRole role,
                                           int x, int y, FluidStack fluid) {
        return fluids(builder, role, x, y, List.of(fluid.getFluid()), fluid.getAmount());
    }

    /** Cycles several fluids in one slot; their item containers become invisible ingredients. */
    public static IRecipeSlotBuilder fluids(IRecipeLayoutBuilder builder, RecipeIngredientRole role,
                                            int x, int y, List<Fluid> fluids, int amount) {
        // A zero or negative amount is shown as 1. The renderer capacity is the same value, so
        // each fluid fills the whole 16 × 16 slot.
        int shown = Math.max(1, amount);
        IRecipeSlotBuilder slot = builder.addSlot(role, x, y).setStandardSlotBackground();
        List<ItemStack> containers = new ArrayList<>();
        for (Fluid fluid : fluids) {
            slot.addFluidStack(fluid, shown);
            containers.addAll(containers(fluid));
        }
        slot.setFluidRenderer(shown, false, 16, 16);
        // The invisible item ingredients are only added when at least one fluid has a container.
        if (!containers.isEmpty()) {
            builder.addInvisibleIngredients(role).addItemStacks(containers);
        }
        return slot;
    }

    /**
     * Item containers for a fluid: the registered filled cell, the universal cell
     * holding 1000 mB, and the bucket, each where one exists.
     */
    public static List<ItemStack> containers(Fluid fluid) {
        List<ItemStack> containers = new ArrayList<>();
        // Fluids.EMPTY gets no containers at all.
        if (fluid == Fluids.EMPTY) {
            return containers;
        }
        Item cell = mio_icif_cells.getFilledCellForFluid(fluid);
        if (cell != null) {
            containers.add(new ItemStack(cell));
        }
        // A cell for this fluid at 1000 mB, skipped when the call returns an empty stack.
        ItemStack universal = mio_icif_cells.createDynamicFilledCell(fluid, 1000);
        if (!universal.isEmpty()) {
            containers.add(universal);
        }
        Item bucket = fluid.getBucket();
        // Items.AIR as the bucket means the fluid has no bucket.
        if (bucket != Items.AIR) {
            containers.add(new ItemStack(bucket));
        }
        return containers;
    }

    /**
     * Registers the fluids carried by the given stacks as invisible ingredients of the
     * given role, first amount per fluid.
     */
    public static void contents(IRecipeLayoutBuilder builder, RecipeIngredientRole role, List<ItemStack> stacks) {
        Map<Fluid, Integer> fluids = new LinkedHashMap<>();
        for (ItemStack stack : stacks) {
            FluidStack inside = mio_icif_cells.getCellFluid(stack);
            // The cell's own fluid is checked first; a generic fluid container is only consulted
            // when the cell check finds nothing.
            if (inside.isEmpty()) {
                inside = FluidUtil.getFluidContained(stack).orElse(FluidStack.EMPTY);
            }
            if (!inside.isEmpty()) {
                // The first amount per fluid wins; stacks holding water at 1000 and then 250
                // register water at 1000.
                fluids.putIfAbsent(inside.getFluid(), inside.getAmount());
            }
        }
        if (fluids.isEmpty()) {
            return;
        }
        IIngredientAcceptor<? extends IIngredientAcceptor<?>> acceptor = builder.addInvisibleIngredients(role);
        fluids.forEach(acceptor::addFluidStack);
    }

    /** An ingredient's alternatives at the given stack count, at least one. */
    public static List<ItemStack> withCount(Ingredient ingredient, int count) {
        // The count is clamped, so withCount(ingredient, 0) gives stacks of 1.
        return Arrays.stream(ingredient.getItems())
            .map(stack -> stack.copyWithCount(Math.max(1, count)))
            .toList();
    }

    // === extras ======

    /** Recipe-duration arrow; falls back to the plain arrow when no time is known. */
    public static void arrow(IRecipeExtrasBuilder builder, int x, int y, int ticks) {
        // Recipes with ticks of 0 or less get the static arrow, since there is no duration to
        // animate.
        if (ticks > 0) {
            builder.addAnimatedRecipeArrow(ticks).setPosition(x, y);
        } else {
            builder.addRecipeArrow().setPosition(x, y);
        }
    }

    public static void line(IRecipeExtrasBuilder builder, Component text, int width, int y) {
        // The text box starts at x 0 and spans the given width, so a line is centred across the
        // whole category when width is the category width.
        builder.addText(text, 0, y, width, LINE_HEIGHT)
            .alignHorizontalCenter()
            .alignVerticalCenter()
            .setColor(TEXT_COLOR)
            .setShadow(false);
    }
}
