// Stand-in for Minecraft's SimpleContainer: a plain list of item slots that tells its listeners when it changes.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) { this.items = NonNullList.withSize(size, ItemStack.EMPTY); }
    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    public void addListener(ContainerListener listener) { listeners.add(listener); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // Stores the stack as given, while the game's SimpleContainer also trims it to the slot's
        // maximum stack size.
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = items.get(slot).isEmpty() ? ItemStack.EMPTY : items.get(slot).split(amount);
        if (!out.isEmpty()) setChanged();
        return out;
    }

    /** The non-empty stacks with their slot numbers, as chests save them. */
    public net.minecraft.nbt.ListTag createTag(net.minecraft.core.HolderLookup.Provider registries) {
        return ContainerHelper.saveAllItems(new net.minecraft.nbt.CompoundTag(), items, registries).getList("Items", net.minecraft.nbt.Tag.TAG_COMPOUND);
    }

    public void fromTag(net.minecraft.nbt.ListTag list, net.minecraft.core.HolderLookup.Provider registries) {
        // Goes through setItem slot by slot, so listeners fire once per slot. The game's
        // SimpleContainer clears everything and notifies once, and its fromTag refills from the
        // first free slot, ignoring saved slot numbers.
        clearContent();
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.put("Items", list);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    public NonNullList<ItemStack> getItems() { return items; }

    @Override
    public void setChanged() {
        for (ContainerListener listener : listeners) listener.containerChanged(this);
    }
}
