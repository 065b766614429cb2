/*
 * Lays out a coolant injector's input grid and upgrade column on the base menu and exposes its
 * reserve count, for whatever menu type the caller gives it. The server copy passes the injector's
 * own data object, so the synced values come straight from the injector with no broadcast
 * override. The client copy passes nulls and gets an empty handler and zeroed data.
 */
package com.beldaria.singularity_iteration.common.menu.producer;

import com.beldaria.singularity_iteration.common.blockentity.producer.AbstractReactorCoolantInjector;
import com.beldaria.singularity_iteration.common.menu.base.mio_icif_generator_menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * 反应堆冷却注入器菜单：3×3 冷却剂槽与 4 个升级槽；同步数据 0–3 为能量、容量、
 * 槽中冷却剂数与储备冷却剂数。红石与青金石注入器共用，各有自己的菜单类型。
 */
public class ReactorCoolantInjectorMenu extends mio_icif_generator_menu {
    /** Client side: no block entity; the base supplies empty slots and data. */
    public ReactorCoolantInjectorMenu(MenuType<?> type, int containerId, Inventory playerInventory) {
        // Both sizes come from the injector class, so the client's empty handler and data match
        // the server's.
        super(type, containerId, AbstractReactorCoolantInjector.SLOT_COUNT, playerInventory, null, null,
                AbstractReactorCoolantInjector.DATA_COUNT, null);
    }

    public ReactorCoolantInjectorMenu(MenuType<?> type, int containerId, Inventory playerInventory,
                                      AbstractReactorCoolantInjector injector) {
        // The shift-click split uses SLOT_COUNT, so the slots added below must total exactly that
        // many.
        super(type, containerId, AbstractReactorCoolantInjector.SLOT_COUNT, playerInventory, injector.getItemHandler(),
                injector.getContainerData(), AbstractReactorCoolantInjector.DATA_COUNT, injector);
    }

    @Override
    protected void addMachineSlots() {
        for (int slot = 0; slot < AbstractReactorCoolantInjector.INPUT_SLOT_COUNT; slot++) {
            // Inputs form a grid three wide; slot 4, for example, lands at x 80, y 35.
            addSlot(new SlotItemHandler(itemHandler, slot, 62 + slot % 3 * 18, 17 + slot / 3 * 18));
        }
        for (int i = 0; i < AbstractReactorCoolantInjector.UPGRADE_SLOT_COUNT; i++) {
            // Upgrades use handler indices from UPGRADE_SLOT_START, in one column at x 152, 18
            // pixels apart.
            addSlot(new SlotItemHandler(itemHandler, AbstractReactorCoolantInjector.UPGRADE_SLOT_START + i, 152, 8 + i * 18));
        }
    }

    /** Coolant held outside the slots, data index 3. */
    public int getReserveCount() {
        return data.get(3);
    }
}
