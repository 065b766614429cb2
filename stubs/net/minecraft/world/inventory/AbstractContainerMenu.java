// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and data slots, synced from the server copy to the client copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Tracks the menu's slots, data values and cursor stack, and sends slot and data changes through
 * the synchronizer; unlike Minecraft's, the cursor stack is never synced and no slot listeners are
 * told.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> data = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ContainerSynchronizer synchronizer;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    protected static void checkContainerSize(Container container, int size) {
        if (container.getContainerSize() < size) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + size);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData d) {
        data.add(d);
        for (int i = 0; i < d.getCount(); i++) lastData.add(Integer.MIN_VALUE);
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    /** Sets a synced data value by its flat index over all added ContainerData (the client side's receiver). */
    public void setData(int id, int value) {
        for (ContainerData d : data) {
            if (id < d.getCount()) { d.set(id, value); return; }
            id -= d.getCount();
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        broadcastChanges();
    }

    /** Sends every slot and data value that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        int id = 0;
        for (ContainerData d : data) {
            for (int i = 0; i < d.getCount(); i++, id++) {
                int v = d.get(i);
                if (lastData.get(id) != v) {
                    lastData.set(id, v);
                    if (synchronizer != null) synchronizer.sendDataChange(this, id, v);
                }
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) { return false; }

    /**
     * A click on a slot: PICKUP takes the slot's stack (button 1: half of it) into the cursor, or puts the
     * cursor's stack (button 1: one item) into the slot, merging or swapping; QUICK_MOVE shift-clicks.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Minecraft drops the cursor stack on a click outside the window (slot -999); here such a
        // click does nothing.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        // Only QUICK_MOVE is told apart: SWAP, CLONE, THROW, PICKUP_ALL and QUICK_CRAFT clicks all
        // run as PICKUP here, unlike Minecraft.
        if (type == ClickType.QUICK_MOVE) {
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved);
                 moved = quickMoveStack(player, slotId)) {}
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                setCarried(slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
                slot.onTake(player, carried);
            }
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty()) {
                slot.set(carried.split(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                if (n > 0) {
                    ItemStack merged = inSlot.copyWithCount(inSlot.getCount() + n);
                    carried.shrink(n);
                    slot.set(merged);
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                ItemStack taken = inSlot.copy();
                slot.set(carried);
                setCarried(taken);
            }
        }
    }

    /** Moves the stack into the slots [start, end): first onto matching stacks, then into empty slots that take it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (n > 0) {
                        slot.set(there.copyWithCount(there.getCount() + n));
                        stack.shrink(n);
                        moved = true;
                    }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
            }
        }
        return moved;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Empty here; Minecraft's removed gives the cursor stack back to the player's inventory, or
     * drops it, when the menu closes.
     */
    public void removed(Player player) {}
}
