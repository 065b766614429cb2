/*
 * Storage block with 27 slots that also reaches into the item handlers of the blocks around it.
 * Counting, extracting and inserting all work on the local container first and then on each loaded
 * neighbour that exposes an item handler, skipping other interfaces and builders. The chest menu
 * and the handler view both wrap the same SimpleContainer, so changes through either one mark the
 * block entity dirty and are saved under the Items tag.
 */
package com.beldaria.singularity_iteration.common.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * 27 slots + a neighbour pull: {@link #count}/{@link #extract}/{@link #insert}
 * also reach the adjacent blocks' IItemHandlers.
 */
public class MaterialInterfaceBlockEntity extends BlockEntity implements MenuProvider {

    public static final int SLOTS = 27;

    /**
     * Forwarding setChanged to the block entity means edits made through the menu or the handler
     * are saved with the chunk.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            MaterialInterfaceBlockEntity.this.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // Closes the chest menu once the player is out of range or the block entity is gone.
            return Container.stillValidBlockEntity(MaterialInterfaceBlockEntity.this, player);
        }
    };
    /**
     * Wraps the same container, so writes through the handler and through the menu share one set
     * of slots.
     */
    private final IItemHandler handler = new InvWrapper(items);

    public MaterialInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(BuilderRegistry.MATERIAL_INTERFACE_ENTITY.get(), pos, state);
    }

    public IItemHandler handler() {
        return handler;
    }

    public SimpleContainer container() {
        return items;
    }

    /** Total plain items across this inventory and every adjacent handler. */
    public long count(Item item) {
        long n = 0;
        for (int i = 0; i < items.getContainerSize(); i++) {
            // Only stacks with no component changes are counted, which matches what extract will
            // pull.
            if (plain(items.getItem(i), item)) n += items.getItem(i).getCount();
        }
        for (var h : neighbours()) {
            for (int s = 0; s < h.getSlots(); s++) {
                var st = h.getStackInSlot(s);
                if (plain(st, item)) n += st.getCount();
            }
        }
        return n;
    }

    /**
     * Pulls up to {@code max} of {@code item}: local inventory first, then the
     * adjacent handlers only to fill the remainder. Partial results are allowed.
     */
    public ItemStack extract(Item item, int max) {
        ItemStack out = ItemStack.EMPTY;
        int need = max;
        // local first
        for (int i = 0; i < items.getContainerSize() && need > 0; i++) {
            ItemStack st = items.getItem(i);
            if (!plain(st, item)) continue;
            // removeItem takes at most need from the slot, so a 40-item slot with need 64 yields
            // 40 and leaves need at 24.
            ItemStack taken = items.removeItem(i, need);
            out = merge(out, taken);
            // need is recomputed from the running total instead of being decremented, so an empty
            // result from a slot changes nothing.
            need = max - out.getCount();
        }
        // then the neighbours: only what is still missing
        for (var h : neighbours()) {
            if (need <= 0) break;
            for (int s = 0; s < h.getSlots(); s++) {
                ItemStack st = h.getStackInSlot(s);
                if (!plain(st, item)) continue;
                // Simulate is false, so the items really leave the neighbour. Continuing the
                // example, a 30-item neighbour slot gives up 24 and out reaches 64.
                ItemStack taken = h.extractItem(s, need, false);
                out = merge(out, taken);
                need = max - out.getCount();
                if (need <= 0) break;
            }
        }
        return out;
    }

    /**
     * Only plain matches (no component changes) are counted and pulled, so
     * data-bearing stacks of the same item are left alone.
     */
    static boolean plain(ItemStack stack, Item item) {
        return stack.is(item) && stack.isComponentsPatchEmpty();
    }

    private static ItemStack merge(ItemStack into, ItemStack add) {
        if (add.isEmpty()) return into;
        // The first stack taken is copied, and later pulls only grow that copy.
        if (into.isEmpty()) return add.copy();
        into.grow(add.getCount());
        return into;
    }

    public ItemStack insert(ItemStack stack) {
        // Returns whatever fit nowhere, trying local slots first; an empty stack means everything
        // was stored.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(handler, stack, false);
        for (var h : neighbours()) {
            if (rest.isEmpty()) break;
            rest = ItemHandlerHelper.insertItemStacked(h, rest, false);
        }
        return rest;
    }

    private List<IItemHandler> neighbours() {
        var out = new ArrayList<IItemHandler>(6);
        // Before the block entity has a level, there are no neighbours to reach.
        if (level == null) return out;
        for (Direction d : Direction.values()) {
            BlockPos at = worldPosition.relative(d);
            // Unloaded positions are skipped rather than queried.
            if (!level.isLoaded(at)) continue;
            BlockEntity be = level.getBlockEntity(at);
            // Other interfaces and builders are never used as neighbours, so their items are not
            // counted, pulled or filled through this block.
            if (be instanceof MaterialInterfaceBlockEntity || be instanceof BlueprintBuilderBlockEntity) continue;
            // The capability is requested from the face that points back at this block.
            IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, at, d.getOpposite());
            if (h != null) out.add(h);
        }
        return out;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.mio_icif.producer.block_material_interface");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Three chest rows give exactly the 27 slots.
        return ChestMenu.threeRows(id, inventory, items);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Reads back the same Items list that saveAdditional writes.
        items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
    }
}
