/*
 * Builds a container menu for a machine: the subclass's slots first, then 27 main-inventory slots
 * and 9 hotbar slots, plus a block of synced integers whose entries 0 and 1 are energy and
 * capacity. On the server the caller passes the machine's item handler, data and block entity. On
 * the client these are null, and the constructor creates an empty handler of the same size and
 * zeroed data, so slot and data indices line up on both sides. Shift-click moves stacks between
 * the machine range and the player range, and the menu closes once the block entity is gone or the
 * player moves away.
 */
package com.beldaria.singularity_iteration.common.menu.base;

import com.beldaria.singularity_iteration.core.api.MioIcifAPI;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 发电机菜单基类：机器槽位在前，玩家背包在后，另有若干同步整数。
 * 客户端副本没有方块实体，由本类补上空的物品处理器与同步数据。
 */
public abstract class mio_icif_generator_menu extends AbstractContainerMenu {
    protected final IItemHandler itemHandler;
    protected final ContainerData data;
    @Nullable
    protected final BlockEntity blockEntity;
    /**
     * Count of leading menu slots that belong to the machine; quickMoveStack splits on it, so
     * addMachineSlots must add exactly this many.
     */
    private final int machineSlots;

    protected mio_icif_generator_menu(MenuType<?> type, int containerId, int machineSlots, Inventory playerInventory,
                                      @Nullable IItemHandler itemHandler, @Nullable ContainerData data, int dataCount,
                                      @Nullable BlockEntity blockEntity) {
        super(type, containerId);
        this.machineSlots = machineSlots;
        this.itemHandler = itemHandler != null ? itemHandler : new ItemStackHandler(machineSlots);
        this.data = data != null ? data : new SimpleContainerData(dataCount);
        this.blockEntity = blockEntity;
        // Throws unless the data holds at least dataCount values.
        checkContainerDataCount(this.data, dataCount);
        // Machine slots are added first, so they take menu indices 0 to machineSlots - 1.
        addMachineSlots();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory uses container indices 9 to 35; for example row 2, column 8 is
                // index 35, drawn at x 152, y 120.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 form one row at y 142, three 18-pixel rows plus a 4-pixel gap
            // below the first main row.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        addDataSlots(this.data);
    }

    /** Adds the machine's own slots, which come before the player's inventory. */
    protected abstract void addMachineSlots();

    protected void addBatterySlot(int slot, int x, int y) {
        addSlot(new SlotItemHandler(itemHandler, slot, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only stacks the item API reports as batteries fit here, and shift-clicks respect
                // this too, because moveItemStackTo asks mayPlace before filling an empty slot.
                return isBattery(stack);
            }
        });
    }

    protected boolean isBattery(ItemStack stack) {
        return MioIcifAPI.instance().getItemAPI().isBattery(stack);
    }

    /** Synced energy, data index 0 of every generator menu. */
    public int getEnergy() {
        return data.get(0);
    }

    /** Synced energy capacity, data index 1. */
    public int getMaxEnergy() {
        return data.get(1);
    }

    /** Server side: the value sent to the client copy at the next broadcast. */
    protected void setSyncData(int index, int value) {
        data.set(index, value);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // Machine slots go to the player's inventory; the player's stacks try the machine slots.
        boolean moved = index < machineSlots
                ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, machineSlots, false);
        // When nothing moved, EMPTY ends the shift-click; outbound moves run in reverse, so the
        // player's slots fill from the hotbar end first.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared outright; a partly moved stack is marked changed so its new
        // count is saved and synced.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns the copy taken before the move, so the caller sees what the slot held.
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no block entity and stays open until the server closes it.
        if (blockEntity == null) {
            return true;
        }
        var pos = blockEntity.getBlockPos();
        // Requires the same entity still at its position, not removed or replaced, and the player
        // within 8 blocks of the block's centre, since 64 is 8 squared.
        return !blockEntity.isRemoved() && blockEntity.getLevel() != null
                && blockEntity.getLevel().getBlockEntity(pos) == blockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
