/*
 * Builds a machine's container menu: the subclass's slots first, then 27 main-inventory and 9
 * hotbar slots at heights the subclass may override, plus synced integers whose count the subclass
 * reports. On the server the caller passes the machine's handler, data and block entity. On the
 * client these are null, and an empty handler and zeroed data of the same sizes take their place,
 * so indices match on both sides. Shift-click moves stacks between the machine range and the
 * player range, and the menu closes once the block entity goes or the player leaves.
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
 * Machine menu base: the machine's slots first, then the player's inventory at the rows the machine names, and its
 * synced integers. The client copy has no block entity; it gets an empty handler and data.
 */
public abstract class mio_icif_machine_menu extends AbstractContainerMenu {
    protected final IItemHandler itemHandler;
    protected final ContainerData data;
    @Nullable
    protected final BlockEntity blockEntity;
    /**
     * Count of leading menu slots that belong to the machine; quickMoveStack splits on it, so
     * addMachineSlots must add exactly this many.
     */
    private final int machineSlots;

    protected mio_icif_machine_menu(MenuType<?> type, int containerId, int machineSlots, Inventory playerInventory,
                                    @Nullable IItemHandler itemHandler, @Nullable ContainerData data, int dataCount,
                                    @Nullable BlockEntity blockEntity) {
        super(type, containerId);
        this.machineSlots = machineSlots;
        this.itemHandler = itemHandler != null ? itemHandler : new ItemStackHandler(machineSlots);
        this.data = data != null ? data : new SimpleContainerData(dataCount);
        this.blockEntity = blockEntity;
        // The required count comes from getDataSlotCount, while dataCount only sizes the client's
        // empty data, so the client copy throws here if dataCount is the smaller.
        checkContainerDataCount(this.data, getDataSlotCount());
        addMachineSlots();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows start at getPlayerInventoryY and are 18 pixels apart; with the default 84
                // they sit at y 84, 102 and 120.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, getPlayerInventoryY() + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Container indices 0 to 8 are the hotbar, placed on one row at getPlayerHotbarY.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, getPlayerHotbarY()));
        }
        addDataSlots(this.data);
    }

    /** Adds the machine's own slots, which come before the player's inventory. */
    protected abstract void addMachineSlots();

    protected abstract int getBatterySlotIndex();

    /**
     * Called from the base constructor before the subclass constructor body runs, so it must not
     * rely on fields the subclass sets there.
     */
    protected abstract int getDataSlotCount();

    /**
     * The defaults 84 and 142 put the hotbar 58 pixels below the first main row: three rows of 18
     * and a 4-pixel gap.
     */
    protected int getPlayerInventoryY() {
        return 84;
    }

    protected int getPlayerHotbarY() {
        return 142;
    }

    protected void addBatterySlot(int slot, int x, int y) {
        addSlot(new SlotItemHandler(itemHandler, slot, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return MioIcifAPI.instance().getItemAPI().isBattery(stack);
            }
        });
    }

    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index < machineSlots
                ? moveItemStackTo(stack, machineSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, machineSlots, false);
        // When nothing moved, EMPTY ends the shift-click; outbound moves run in reverse, filling
        // the player's slots from the hotbar end.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared; a partly moved stack is marked changed so its new count is
        // saved and synced.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy has no block entity and stays open until the server closes it.
        if (blockEntity == null) {
            return true;
        }
        var pos = blockEntity.getBlockPos();
        // Requires the same entity still at its position and the player within 8 blocks of its
        // centre, 64 being 8 squared.
        return !blockEntity.isRemoved() && blockEntity.getLevel() != null
                && blockEntity.getLevel().getBlockEntity(pos) == blockEntity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
