// Stand-in for Minecraft's ItemContainerContents: the item stacks a container item holds, as a data component.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        if (items.size() > 256) throw new IllegalArgumentException("Got " + items.size() + " items, but maximum is 256");
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(copies);
    }

    public Iterable<ItemStack> nonEmptyItemsCopy() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : items) if (!stack.isEmpty()) out.add(stack.copy());
        return out;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        return true;
    }
    /**
     * This hashes by size only, unlike the game, which hashes the stacks themselves. Contents that
     * are equal still hash alike.
     */
    @Override public int hashCode() { return items.size(); }
}
