package com.beldaria.singularity_iteration.common.item.cell;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid cells: an empty cell, fixed cells filled with one fluid, the compressed-air cell, and
 * the universal cell that keeps any source fluid on its stack. Every cell holds 1000 mB.
 */
public final class mio_icif_cells {
    private mio_icif_cells() {
    }

    public static final int CAPACITY = 1000;

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    public static final DeferredItem<Item> CELL_EMPTY = ITEMS.register("cell/item_cell_empty", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_WATER = ITEMS.register("cell/item_cell_water", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_LAVA = ITEMS.register("cell/item_cell_lava", () -> new Item(new Item.Properties()));
    /** Compressed air: no fluid, but the blast furnace burns its 1000 units. */
    public static final DeferredItem<Item> CELL_AIR = ITEMS.register("cell/item_cell_air", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_UNIVERSAL = ITEMS.register("cell/item_cell_universal", () -> new Item(new Item.Properties().stacksTo(1)));

    private static Map<Fluid, DeferredItem<Item>> filled() {
        return Map.of(Fluids.WATER, CELL_WATER, Fluids.LAVA, CELL_LAVA);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /** The fixed cell filled with this fluid, or null when there is none. */
    @Nullable
    public static Item getFilledCellForFluid(Fluid fluid) {
        DeferredItem<Item> cell = filled().get(fluid);
        return cell == null ? null : cell.get();
    }

    /** A full cell of the fluid: the fixed one if it exists, else a universal cell; empty if neither can hold it. */
    public static ItemStack getFilledCellForFluidStack(Fluid fluid) {
        Item cell = getFilledCellForFluid(fluid);
        return cell != null ? new ItemStack(cell) : createDynamicFilledCell(fluid, CAPACITY);
    }

    /** A universal cell holding the fluid (at most a cell's worth); empty for the empty or a flowing fluid. */
    public static ItemStack createDynamicFilledCell(Fluid fluid, int amount) {
        if (fluid == Fluids.EMPTY || !fluid.isSource(fluid.defaultFluidState()) || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack cell = new ItemStack(CELL_UNIVERSAL.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", Math.min(CAPACITY, amount));
        cell.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return cell;
    }

    /** The fluid in a cell, empty for an empty cell, an air cell or anything that is no cell. */
    public static FluidStack getCellFluid(ItemStack stack) {
        for (Map.Entry<Fluid, DeferredItem<Item>> cell : filled().entrySet()) {
            if (stack.is(cell.getValue().get())) {
                return new FluidStack(cell.getKey(), CAPACITY);
            }
        }
        CustomData data = stack.is(CELL_UNIVERSAL.get()) ? stack.get(DataComponents.CUSTOM_DATA) : null;
        if (data == null || !data.contains("fluid")) {
            return FluidStack.EMPTY;
        }
        CompoundTag tag = data.copyTag();
        return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("fluid"))), tag.getInt("amount"));
    }

    /** What a cell is once emptied: a universal cell stays universal, other cells become empty cells. */
    public static ItemStack getEmptyCellForStack(ItemStack stack) {
        if (stack.is(CELL_UNIVERSAL.get())) {
            return new ItemStack(CELL_UNIVERSAL.get());
        }
        boolean cell = stack.is(CELL_EMPTY.get()) || stack.is(CELL_AIR.get()) || isFixedFilledCell(stack);
        return cell ? new ItemStack(CELL_EMPTY.get()) : ItemStack.EMPTY;
    }

    private static boolean isFixedFilledCell(ItemStack stack) {
        return filled().values().stream().anyMatch(cell -> stack.is(cell.get()));
    }

    public static int getCellCapacity(ItemStack stack) {
        return CAPACITY;
    }
}
