// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack into a handler, topping up matching stacks before empty slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /** Returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        ItemStack rest = stack;
        if (stack.isStackable()) {
            for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
                if (ItemStack.isSameItemSameComponents(handler.getStackInSlot(i), rest)) rest = handler.insertItem(i, rest, simulate);
            }
        }
        for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) {
            if (handler.getStackInSlot(i).isEmpty()) rest = handler.insertItem(i, rest, simulate);
        }
        return rest;
    }
}
