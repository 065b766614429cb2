/*
 * Backs the module station's screen with two station slots, the player's 36 inventory slots and
 * two synced numbers. On the server it wraps the block entity's own container and passes button
 * presses to its install and removeCore. On the client the buffer constructor builds a detached
 * two-slot container and data holder, which the menu sync fills. Menu slot order is fixed: 0 is
 * the piece, 1 the input, 2 to 28 the main inventory and 29 to 37 the hotbar, and quickMoveStack
 * depends on it.
 */
package com.beldaria.singularity_iteration.common.suit;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The module station's menu: the piece slot, the input slot, the player's inventory; buttons install and remove the core. */
public class QuantumModStationMenu extends AbstractContainerMenu {
    /**
     * Ids that clickMenuButton accepts; any other id is refused.
     */
    public static final int BUTTON_INSTALL = 0;
    public static final int BUTTON_REMOVE_CORE = 1;

    private final Container items;
    /**
     * Index 0 feeds working, where any positive value means working; index 1 is an ordinal of
     * Reason.
     */
    private final ContainerData data;
    /**
     * Null on the client copy, which makes clickMenuButton refuse every button and stillValid
     * always pass.
     */
    @Nullable
    private final QuantumModStationBlockEntity station;

    /** The client's copy, synced from the server's menu. */
    public QuantumModStationMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer is not read; two data slots match the indices read by working and reason.
        this(containerId, inventory, null, new SimpleContainerData(2));
    }

    public QuantumModStationMenu(int containerId, Inventory inventory, @Nullable QuantumModStationBlockEntity station, ContainerData data) {
        super(SuitRegistry.STATION_MENU.get(), containerId);
        this.station = station;
        this.items = station != null ? station.getItems() : new SimpleContainer(2);
        this.data = data;
        // Slot 0 takes only stacks whose item is a suit armour piece.
        addSlot(new Slot(items, QuantumModStationBlockEntity.SUIT, 44, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return SuitModules.isSuitPiece(stack);
            }
        });
        addSlot(new Slot(items, QuantumModStationBlockEntity.INPUT, 116, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main grid, drawn in rows at y 84, 102 and 120.
                addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Inventory indices 0 to 8 are the hotbar, drawn at y 142.
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Keeps the two numbers in step between the server's data and the client copy.
        addDataSlots(data);
    }

    public ItemStack suit() { return items.getItem(QuantumModStationBlockEntity.SUIT); }

    public QuantumModStationBlockEntity.Reason reason() {
        // The synced value is used directly as an index, so it must lie within Reason.values().
        return QuantumModStationBlockEntity.Reason.values()[data.get(1)];
    }

    public boolean working() { return data.get(0) > 0; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (station == null) return false;
        if (id == BUTTON_INSTALL) station.install(player);
        else if (id == BUTTON_REMOVE_CORE) station.removeCore(player);
        else return false;
        return true;
    }

    /** Shift-click: station slots to the inventory; a suit piece to its slot, anything else to the input. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // From slot 0 or 1, the stack goes to menu slots 2 and up, filled from the end so the
        // hotbar fills first. From the inventory, a suit piece targets only slot 0, since the
        // range is 0 to 1 exclusive, and any other stack targets only slot 1.
        boolean moved = index < 2 ? moveItemStackTo(stack, 2, slots.size(), true)
                : moveItemStackTo(stack, SuitModules.isSuitPiece(stack) ? 0 : 1, SuitModules.isSuitPiece(stack) ? 1 : 2, false);
        // moveItemStackTo shrinks the stack in place, so on success the slot is marked changed and
        // the unmoved copy is returned.
        if (!moved) return ItemStack.EMPTY;
        slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the block's
        // centre.
        return station == null || !station.isRemoved() && player.distanceToSqr(station.getBlockPos().getX() + 0.5,
                station.getBlockPos().getY() + 0.5, station.getBlockPos().getZ() + 0.5) <= 64.0;
    }
}
