package com.beldaria.singularity_iteration.common.util;

import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Helpers for moving fluid between item containers in inventory slots and fluid handlers. A vessel
 * drains only when its full content matches the accepted fluid; the emptied container either stays
 * in the input slot or merges into the output slot, exactly or not at all.
 */
public final class FluidContainerSlots {

    private FluidContainerSlots() {}

    /** The fluid a vessel would give up in full, {@link FluidStack#EMPTY} for non-vessels/empties. */
    public static FluidStack peek(ItemStack stack) {
        if (stack.isEmpty()) return FluidStack.EMPTY;
        // A single-item copy is probed, so stacked vessels report one vessel's content and the
        // real stack is never changed by the simulation.
        IFluidHandlerItem handler = stack.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) return FluidStack.EMPTY;
        FluidStack content = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        return content == null ? FluidStack.EMPTY : content;
    }

    /** Whether the vessel holds a fluid the acceptance predicate approves. */
    public static boolean holds(ItemStack stack, Predicate<Fluid> accepts) {
        FluidStack content = peek(stack);
        return !content.isEmpty() && accepts.test(content.getFluid());
    }

    public static boolean holds(ItemStack stack, Fluid fluid) {
        return holds(stack, f -> f.isSame(fluid));
    }

    /**
     * Drains one item of {@code inSlot} into {@code tank}. The container left over stays in the input
     * slot if it still holds fluid (or if {@code outSlot < 0}, in which case the input must be a single
     * item); otherwise it merges into {@code outSlot}. Returns whether anything changed. A full plain
     * {@link FluidTank} is rejected without simulating; any other handler is simulated normally.
     */
    public static boolean emptyInto(IItemHandlerModifiable inventory, int inSlot, int outSlot,
                                    IFluidHandler tank, Predicate<Fluid> accepts) {
        ItemStack input = inventory.getStackInSlot(inSlot);
        if (input.isEmpty()) return false;
        // A full plain tank is refused before the vessel is even copied or probed.
        if (plainTankFull(tank)) return false;
        ItemStack one = input.copyWithCount(1);
        IFluidHandlerItem handler = one.getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) return false;
        FluidStack offered = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (offered == null || offered.isEmpty() || !accepts.test(offered.getFluid())) return false;

        // The tank decides how much it takes; a vessel holding 1000 mB facing 250 mB of room is
        // drained by 250 only.
        int room = tank.fill(offered.copy(), IFluidHandler.FluidAction.SIMULATE);
        if (room <= 0) return false;
        FluidStack drained = handler.drain(offered.copyWithAmount(Math.min(room, offered.getAmount())),
                IFluidHandler.FluidAction.EXECUTE);
        // The executed drain must match what was simulated in fluid and components and must not
        // exceed the room, or nothing is filled.
        if (drained == null || drained.isEmpty() || drained.getAmount() > room
                || !FluidStack.isSameFluidSameComponents(drained, offered)) return false;

        ItemStack rest = handler.getContainer();
        // Containers that still hold fluid stay in place; an emptied fluid cell swaps to its empty cell.
        boolean stillHolds = !rest.isEmpty() && !peek(rest).isEmpty();
        // Only an emptied fluid cell is swapped, and only when an empty cell exists for it;
        // otherwise the container is kept as returned.
        if (!stillHolds && !rest.isEmpty() && mio_icif_cells.isFluidCell(rest)) {
            ItemStack plain = mio_icif_cells.getEmptyCellForStack(rest);
            if (!plain.isEmpty()) rest = plain;
        }
        ItemStack output = outSlot >= 0 ? inventory.getStackInSlot(outSlot) : ItemStack.EMPTY;
        // With no output slot, any leftover container must go back into the input slot.
        boolean keepInInput = stillHolds || (!rest.isEmpty() && outSlot < 0);
        if (keepInInput) {
            // A leftover container can only replace the input if the input is a single item;
            // otherwise one vessel would overwrite the whole stack.
            if (input.getCount() > 1) return false;
        } else if (!rest.isEmpty() && !output.isEmpty()) {
            // The merge must fit under both the item's own stack size and the slot's limit, or the
            // whole transfer is refused.
            int limit = Math.min(output.getMaxStackSize(), inventory.getSlotLimit(outSlot));
            if (!ItemStack.isSameItemSameComponents(output, rest)
                    || output.getCount() + rest.getCount() > limit) return false;
        }

        // Every refusal happens before this point, so the tank is filled only once the slots are
        // known to take the result.
        tank.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        if (keepInInput) {
            inventory.setStackInSlot(inSlot, rest);
        } else {
            // A stack of 3 buckets becomes 2 while the emptied bucket merges into the output slot.
            inventory.setStackInSlot(inSlot, input.copyWithCount(input.getCount() - 1));
            if (!rest.isEmpty()) {
                inventory.setStackInSlot(outSlot, output.isEmpty() ? rest
                        : output.copyWithCount(output.getCount() + rest.getCount()));
            }
        }
        return true;
    }

    /**
     * Whether {@code tank} is exactly a plain {@link FluidTank} that is already full, so it accepts
     * nothing and the simulated fill can be skipped. Subclasses and other handlers return false.
     */
    static boolean plainTankFull(IFluidHandler tank) {
        // The exact class is compared so that subclasses, which may change how fill behaves, still
        // go through the simulation.
        return tank != null && tank.getClass() == FluidTank.class
                && ((FluidTank) tank).getFluidAmount()
                >= ((FluidTank) tank).getCapacity();
    }

    public static boolean emptyInto(IItemHandlerModifiable inventory, int inSlot, int outSlot,
                                    IFluidHandler tank, Fluid fluid) {
        return emptyInto(inventory, inSlot, outSlot, tank, f -> f.isSame(fluid));
    }

    /**
     * Moves up to {@code budget} millibuckets of {@code fluid} from {@code from} into {@code into}.
     * Both sides are simulated first and the transfer is clamped to the agreed amount. Returns the
     * amount filled.
     */
    public static int pull(IFluidHandler from, IFluidHandler into, Fluid fluid, int budget) {
        // A handler pulling from itself or a non-positive budget moves nothing.
        if (from == null || into == null || from == into || budget <= 0) return 0;
        int room = into.fill(new FluidStack(fluid, budget), IFluidHandler.FluidAction.SIMULATE);
        if (room <= 0) return 0;
        FluidStack offered = from.drain(new FluidStack(fluid, room), IFluidHandler.FluidAction.SIMULATE);
        // A handler may offer a different fluid than asked; that counts as no transfer.
        if (offered == null || offered.isEmpty() || !offered.getFluid().isSame(fluid)) return 0;
        int amount = Math.min(room, offered.getAmount());
        FluidStack drained = from.drain(offered.copyWithAmount(amount), IFluidHandler.FluidAction.EXECUTE);
        if (drained == null || drained.isEmpty()) return 0;
        // The fill is clamped to the agreed amount even if the drain returned more.
        return into.fill(drained.copyWithAmount(Math.min(drained.getAmount(), amount)),
                IFluidHandler.FluidAction.EXECUTE);
    }
}
