// Stand-in for Minecraft's BarrelBlockEntity: the barrel's 27 slots as a container, with the loot table still to roll.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps 27 slots in a list and only stores the loot table key; unlike Minecraft, which rolls the
 * loot table into the slots before items are read or taken, nothing here rolls it.
 */
public class BarrelBlockEntity extends BlockEntity implements net.minecraft.world.RandomizableContainer {
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> lootTable;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));

    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BARREL, pos, state); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getLootTable() { return lootTable; }
    @Override public void setLootTable(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table) { lootTable = table; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = items.get(slot);
        ItemStack out = s.isEmpty() ? ItemStack.EMPTY : s.split(amount);
        if (s.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }
}
