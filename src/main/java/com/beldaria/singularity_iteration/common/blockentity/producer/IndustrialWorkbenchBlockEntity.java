/*
 * Stores the workbench's slots in one SimpleContainer that the menu opened by createMenu reads and
 * edits. A listener on that container marks the block entity changed after every edit.
 * ContainerHelper then writes the slots to NBT and reads them back by slot index.
 */
package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.item.IWorkbench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps the workbench's items between uses: the 3x3 grid, 18 storage slots and 6 tool slots, in
 * that order. The crafting result is not kept; the menu works it out from the grid.
 */
public class IndustrialWorkbenchBlockEntity extends BlockEntity implements MenuProvider, IWorkbench {
    public static final int GRID = 9;
    public static final int STORAGE = 18;
    public static final int TOOLS = 6;
    /**
     * SIZE is 9 + 18 + 6 = 33, and the parts follow each other: the grid is slots 0 to 8, storage
     * is 9 to 26 and tools are 27 to 32.
     */
    public static final int SIZE = GRID + STORAGE + TOOLS;

    private final SimpleContainer items = new SimpleContainer(SIZE);

    public IndustrialWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(mio_icif_block_entities.INDUSTRIAL_WORKBENCH_ENTITY_TYPE.get(), pos, state);
        // Any change to the container, including one made through the menu, marks the block entity
        // changed so the level saves it. Without this listener those edits would not be flagged
        // for saving.
        items.addListener(container -> setChanged());
    }

    public SimpleContainer getItems() {
        // Returns the live container itself, so callers edit the stored items directly.
        return items;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.mio_icif.producer.block_industrial_workbench");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets this block entity, so it works on the same container that is saved.
        return new IndustrialWorkbenchMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each stack is stored with its slot index, so loading puts it back into the same slot.
        ContainerHelper.saveAllItems(tag, items.getItems(), registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loads into the container's backing list in place, which does not go through the
        // container's listeners.
        ContainerHelper.loadAllItems(tag, items.getItems(), registries);
    }
}
