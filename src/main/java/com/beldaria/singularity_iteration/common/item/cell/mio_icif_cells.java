package com.beldaria.singularity_iteration.common.item.cell;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * Fluid cells: an empty cell and one filled cell per fluid, each holding one bucket (1000 mB).
 * A cell empties and fills whole, like a bucket, through the item fluid capability.
 */
public final class mio_icif_cells {
    private mio_icif_cells() {
    }

    public static final int CELL_CAPACITY = 1000;

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    public static final DeferredItem<Item> EMPTY_CELL = ITEMS.register("cell/empty_cell", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> DIESELOIL_CELL = ITEMS.register("cell/dieseloil_cell", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BIOGAS_CELL = ITEMS.register("cell/biogas_cell", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> UUMATTER_CELL = ITEMS.register("cell/uumatter_cell", () -> new Item(new Item.Properties()));

    /** The fluid each filled cell holds. */
    private static final Map<DeferredItem<Item>, Supplier<? extends Fluid>> FILLED = Map.of(
            DIESELOIL_CELL, mio_icif_fluids.DIESELOIL,
            BIOGAS_CELL, mio_icif_fluids.BIOGAS,
            UUMATTER_CELL, mio_icif_fluids.UUMATTER);

    /** The fluid a filled cell holds, or null for an empty cell or any other item. */
    @Nullable
    private static Fluid fluidOf(ItemStack stack) {
        for (Map.Entry<DeferredItem<Item>, Supplier<? extends Fluid>> e : FILLED.entrySet()) {
            if (stack.is(e.getKey().get())) return e.getValue().get();
        }
        return null;
    }

    public static boolean isCellContainingFluid(ItemStack stack, Fluid fluid) {
        Fluid inside = fluidOf(stack);
        return inside != null && inside.isSame(fluid);
    }

    /** Empty and filled cells alike. */
    public static boolean isFluidCell(ItemStack stack) {
        return stack.is(EMPTY_CELL.get()) || fluidOf(stack) != null;
    }

    /** Empty cells, as many as the stack holds; EMPTY for anything that is no cell. */
    public static ItemStack getEmptyCellForStack(ItemStack stack) {
        return isFluidCell(stack) ? new ItemStack(EMPTY_CELL.get(), stack.getCount()) : ItemStack.EMPTY;
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(mio_icif_cells::capabilities);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new CellHandler(stack),
                EMPTY_CELL.get(), DIESELOIL_CELL.get(), BIOGAS_CELL.get(), UUMATTER_CELL.get());
    }

    /** One cell's contents: all of it or nothing is drained or filled, and the cell item swaps. */
    private static final class CellHandler implements IFluidHandlerItem {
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
            Fluid fluid = container.getCount() == 1 ? fluidOf(container) : null;
            return fluid == null ? FluidStack.EMPTY : new FluidStack(fluid, CELL_CAPACITY);
        }

        @Override
        public int getTankCapacity(int tank) {
            return CELL_CAPACITY;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return FILLED.entrySet().stream().anyMatch(e -> stack.getFluid().isSame(e.getValue().get()));
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (container.getCount() != 1 || !container.is(EMPTY_CELL.get()) || resource.getAmount() < CELL_CAPACITY) return 0;
            for (Map.Entry<DeferredItem<Item>, Supplier<? extends Fluid>> e : FILLED.entrySet()) {
                if (resource.getFluid().isSame(e.getValue().get())) {
                    if (action.execute()) container = new ItemStack(e.getKey().get());
                    return CELL_CAPACITY;
                }
            }
            return 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack inside = getFluidInTank(0);
            return !inside.isEmpty() && FluidStack.isSameFluidSameComponents(inside, resource)
                    ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack inside = getFluidInTank(0);
            if (inside.isEmpty() || maxDrain < CELL_CAPACITY) return FluidStack.EMPTY;
            if (action.execute()) container = new ItemStack(EMPTY_CELL.get());
            return inside;
        }
    }
}
