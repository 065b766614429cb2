/*
 * Shows a solar panel's battery slots and four synced values: energy, capacity, a generating flag
 * and the current output. The menu owns its data, so each server broadcast copies the values out
 * of the panel. The client reads them back through the view methods.
 */
package com.beldaria.singularity_iteration.common.menu.generator;

import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarPanel;
import com.beldaria.singularity_iteration.common.menu.base.mio_icif_generator_menu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * 高级太阳能板菜单：4 个充电槽；同步数据 0–3 为能量、容量、是否发电、当前输出。
 */
public class AdvancedSolarPanelMenu extends mio_icif_generator_menu implements ModernSolarView {
    /**
     * Number of synced integers; the base sizes and checks the data with it.
     */
    public static final int DATA_COUNT = 4;

    /** Client side: no block entity; the base supplies empty slots and data. */
    public AdvancedSolarPanelMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    public AdvancedSolarPanelMenu(int containerId, Inventory playerInventory, @Nullable mio_icif_AdvancedSolarPanel panel) {
        // Data is null on both sides, so the base creates the data that broadcastChanges fills.
        super(mio_icif_menus.ADVANCED_SOLAR_PANEL_MENU_TYPE.get(), containerId, mio_icif_AdvancedSolarPanel.SLOT_COUNT,
                playerInventory, panel == null ? null : panel.getItemHandler(), null, DATA_COUNT, panel);
    }

    @Override
    protected void addMachineSlots() {
        for (int slot = 0; slot < mio_icif_AdvancedSolarPanel.SLOT_COUNT; slot++) {
            // Batteries sit in one row at y 53, 18 pixels apart; slot 2, for example, is at x 89.
            addBatterySlot(slot, 53 + slot * 18, 53);
        }
    }

    @Override
    public void broadcastChanges() {
        // Only the server copy holds the panel, so the client never overwrites its synced values
        // here.
        if (blockEntity instanceof mio_icif_AdvancedSolarPanel panel) {
            setSyncData(0, (int) panel.getEnergyStorage().getAmount());
            setSyncData(1, (int) panel.getEnergyStorage().getCapacity());
            setSyncData(2, panel.isGenerating() ? 1 : 0);
            setSyncData(3, (int) panel.getLiveOutput());
        }
        // The values are set before super runs, so this same broadcast sends them.
        super.broadcastChanges();
    }

    @Override
    public boolean isGenerating() {
        // Any non-zero value counts as generating, matching the 1 or 0 written on the server.
        return data.get(2) != 0;
    }

    @Override
    public int getLiveOutput() {
        return data.get(3);
    }
}
