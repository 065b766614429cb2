package com.beldaria.singularity_iteration.common.item.cell;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;

import java.util.LinkedHashMap;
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
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * The fluid cells: an empty cell, fixed cells filled with one fluid, the compressed-air cell, and
 * the universal cell that keeps any source fluid on its stack. Every cell holds 1000 mB; a fixed
 * cell empties and fills whole, like a bucket, through the item fluid capability.
 */
public final class mio_icif_cells {
    private mio_icif_cells() {
    }

    /**
     * One bucket's worth. Fixed cells only ever move this whole amount.
     */
    public static final int CAPACITY = 1000;

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    public static final DeferredItem<Item> CELL_EMPTY = ITEMS.register("cell/item_cell_empty", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_WATER = ITEMS.register("cell/item_cell_water", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_LAVA = ITEMS.register("cell/item_cell_lava", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_DIESELOIL = ITEMS.register("cell/item_cell_dieseloil", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_BIOGAS = ITEMS.register("cell/item_cell_biogas", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CELL_UUMATTER = ITEMS.register("cell/item_cell_uumatter", () -> new Item(new Item.Properties()));
    /** Compressed air: no fluid, but the blast furnace burns its 1000 units. */
    public static final DeferredItem<Item> CELL_AIR = ITEMS.register("cell/item_cell_air", () -> new Item(new Item.Properties()));
    /**
     * Stacks to one, and getEmptyCellForStack always gives back a single universal cell.
     */
    public static final DeferredItem<Item> CELL_UNIVERSAL = ITEMS.register("cell/item_cell_universal", () -> new Item(new Item.Properties().stacksTo(1)));

    /** The fixed cells and the fluid each holds. */
    private static Map<Fluid, DeferredItem<Item>> filled() {
        // A new map on every call that reads the registered fluids, so it cannot run before fluids
        // are registered. Insertion order is the search order in getCellFluid.
        Map<Fluid, DeferredItem<Item>> out = new LinkedHashMap<>();
        out.put(Fluids.WATER, CELL_WATER);
        out.put(Fluids.LAVA, CELL_LAVA);
        out.put(mio_icif_fluids.DIESELOIL.get(), CELL_DIESELOIL);
        out.put(mio_icif_fluids.BIOGAS.get(), CELL_BIOGAS);
        out.put(mio_icif_fluids.UUMATTER.get(), CELL_UUMATTER);
        return out;
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // The capabilities are registered on the same mod bus as the items.
        modBus.addListener(mio_icif_cells::capabilities);
    }

    /** The fixed cell filled with this fluid, or null when there is none. */
    @Nullable
    public static Item getFilledCellForFluid(Fluid fluid) {
        // A flowing fluid is a different Fluid from its source, so flowing water finds no cell
        // here.
        DeferredItem<Item> cell = filled().get(fluid);
        return cell == null ? null : cell.get();
    }

    /** A full cell of the fluid: the fixed one if it exists, else a universal cell; empty if neither can hold it. */
    public static ItemStack getFilledCellForFluidStack(Fluid fluid) {
        Item cell = getFilledCellForFluid(fluid);
        // For a flowing or empty fluid, the result is the empty stack.
        return cell != null ? new ItemStack(cell) : createDynamicFilledCell(fluid, CAPACITY);
    }

    /** A universal cell holding the fluid (at most a cell's worth); empty for the empty or a flowing fluid. */
    public static ItemStack createDynamicFilledCell(Fluid fluid, int amount) {
        // Only source fluids with a positive amount go into a universal cell.
        if (fluid == Fluids.EMPTY || !fluid.isSource(fluid.defaultFluidState()) || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack cell = new ItemStack(CELL_UNIVERSAL.get());
        CompoundTag tag = new CompoundTag();
        // Stored by registry name so that it survives saving and loading.
        tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        // The amount is capped but not rounded up: 1500 becomes 1000, while 300 stays a partial
        // cell of 300.
        tag.putInt("amount", Math.min(CAPACITY, amount));
        cell.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return cell;
    }

    /** The fluid in a cell, empty for an empty cell, an air cell or anything that is no cell. */
    public static FluidStack getCellFluid(ItemStack stack) {
        // A fixed cell always reports a full 1000 mB, whatever the stack count is.
        for (Map.Entry<Fluid, DeferredItem<Item>> cell : filled().entrySet()) {
            if (stack.is(cell.getValue().get())) {
                return new FluidStack(cell.getKey(), CAPACITY);
            }
        }
        // Only universal cells read custom data, so stray data on a fixed cell does not change its
        // fluid.
        CustomData data = stack.is(CELL_UNIVERSAL.get()) ? stack.get(DataComponents.CUSTOM_DATA) : null;
        if (data == null || !data.contains("fluid")) {
            return FluidStack.EMPTY;
        }
        CompoundTag tag = data.copyTag();
        // An id that is no longer registered resolves to the fluid registry's default, the empty
        // fluid.
        return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("fluid"))), tag.getInt("amount"));
    }

    public static boolean isCellContainingFluid(ItemStack stack, Fluid fluid) {
        FluidStack inside = getCellFluid(stack);
        // isSame also lets the flowing form of a fluid match a cell holding its source.
        return !inside.isEmpty() && inside.getFluid().isSame(fluid);
    }

    /** Empty, air, fixed and universal cells alike. */
    public static boolean isFluidCell(ItemStack stack) {
        // Anything that empties into a cell counts as a cell, including the empty cell itself.
        return !getEmptyCellForStack(stack).isEmpty();
    }

    /** What a cell is once emptied, as many as the stack holds: a universal cell stays universal, other cells become empty cells. */
    public static ItemStack getEmptyCellForStack(ItemStack stack) {
        // A fresh stack, so the fluid data of the universal cell is dropped.
        if (stack.is(CELL_UNIVERSAL.get())) {
            return new ItemStack(CELL_UNIVERSAL.get());
        }
        boolean cell = stack.is(CELL_EMPTY.get()) || stack.is(CELL_AIR.get())
                || filled().values().stream().anyMatch(c -> stack.is(c.get()));
        // The count is kept: three water cells become three empty cells.
        return cell ? new ItemStack(CELL_EMPTY.get(), stack.getCount()) : ItemStack.EMPTY;
    }

    /**
     * The stack is ignored because every cell holds the same amount.
     */
    public static int getCellCapacity(ItemStack stack) {
        return CAPACITY;
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // Only the empty cell and the fixed cells get a handler here. Universal and air cells get
        // none.
        Item[] cells = filled().values().stream().map(DeferredItem::get).toArray(Item[]::new);
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new CellHandler(stack), CELL_EMPTY.get());
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new CellHandler(stack), cells);
    }

    /** One fixed cell's contents: all of it or nothing is drained or filled, and the cell item swaps. */
    private static final class CellHandler implements IFluidHandlerItem {
        /**
         * Not final: fill and drain replace it, and the caller reads the result back through
         * getContainer.
         */
        private ItemStack container;

        CellHandler(ItemStack container) {
            this.container = container;
        }

        @Override
        public ItemStack getContainer() {
            return container;
        }

        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // A stack of several cells reports nothing, so one handler never swaps a whole stack
            // for a single cell.
            return container.getCount() == 1 ? getCellFluid(container) : FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            return CAPACITY;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only fluids that have a fixed cell can go in.
            return getFilledCellForFluid(stack.getFluid()) != null;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            Item cell = getFilledCellForFluid(resource.getFluid());
            // Takes only a lone empty cell and a full cell's worth: 999 fills nothing, and 2500
            // takes 1000.
            if (container.getCount() != 1 || !container.is(CELL_EMPTY.get()) || resource.getAmount() < CAPACITY || cell == null) return 0;
            // A simulation reports 1000 without swapping the item.
            if (action.execute()) container = new ItemStack(cell);
            return CAPACITY;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack inside = getFluidInTank(0);
            // The fluid and its components must both match what is in the cell.
            return !inside.isEmpty() && FluidStack.isSameFluidSameComponents(inside, resource)
                    ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack inside = getFluidInTank(0);
            // Draining is all or nothing: a request under 1000 gets nothing, and any larger
            // request gets exactly the 1000 inside.
            if (inside.isEmpty() || maxDrain < CAPACITY) return FluidStack.EMPTY;
            if (action.execute()) container = new ItemStack(CELL_EMPTY.get());
            return inside;
        }
    }
}
