// Stand-in for Minecraft's Inventory: a player's 36 main slots, 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Maps flat slots 0-35, 36-39 and 40 onto the main, armour and offhand lists.
 */
public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private List<ItemStack> list(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int getContainerSize() { return 41; }
    @Override public ItemStack getItem(int slot) { return list(slot).get(local(slot)); }
    @Override public void setItem(int slot, ItemStack stack) { list(slot).set(local(slot), stack); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        return s.isEmpty() ? ItemStack.EMPTY : s.split(amount);
    }

    /** Every stack's inventory tick, main slots, armour, then offhand. */
    public void tick() {
        for (List<ItemStack> list : List.of(items, armor, offhand)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, i, list == items && i == selected);
            }
        }
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks, then the first empty slot; what is left stays in the stack. */
    /** How many of the item the whole inventory holds. */
    public int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    /**
     * Unlike Minecraft, which tries the selected slot and offhand first, this merges only into
     * main slots in order, then puts the whole stack in one empty slot.
     */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }
}
