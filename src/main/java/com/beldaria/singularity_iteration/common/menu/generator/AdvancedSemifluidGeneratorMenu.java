/*
 * Menu for a generator that burns biogas, with three machine slots: a fuel input, a slot players
 * can only take from, and a battery slot added through the base class. Four synced integers hold
 * energy amount, energy capacity, fuel amount and fuel capacity. On the server, broadcastChanges
 * refreshes them from the block entity, and the getters read them back. The fuel slot's check asks
 * the block entity directly when one is attached and otherwise falls back to those synced values.
 */
package com.beldaria.singularity_iteration.common.menu.generator;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_advanced_semifluid_generator;
import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_bat;
import com.beldaria.singularity_iteration.common.menu.base.mio_icif_generator_menu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 高级半流体发电机菜单
 * 槽位布局：
 * - 插槽0（27, 21）：燃料槽（液体单元或桶），仅生物气
 * - 插槽1（27, 54）：空桶槽（仅输出）
 * - 插槽2（117, 49）：电池槽（使用标准实现）
 */
public class AdvancedSemifluidGeneratorMenu extends mio_icif_generator_menu{
    public static final int FUEL_BUCKET_SLOT = 0;
    public static final int EMPTY_BUCKET_SLOT = 1;
    public static final int BATTERY_SLOT = 2;
    public static final int SLOT_COUNT = 3;

    /**
     * 客户端构造函数
     */
    public AdvancedSemifluidGeneratorMenu(int containerId, Inventory playerInventory) {
        // Passes null for the block entity, item handler and data, so every fuel check on this
        // side uses the synced data values.
        this(containerId, playerInventory, null, null, null);
    }

    /**
     * 服务器构造函数
     */
    public AdvancedSemifluidGeneratorMenu(int containerId, Inventory playerInventory,
                                  @Nullable mio_icif_advanced_semifluid_generator blockEntity,
                                  @Nullable IItemHandler itemHandler,
                                  @Nullable ContainerData data) {
        // Data indices 0 and 1 carry energy amount and capacity, and 2 and 3 carry fuel amount and
        // capacity, as written in broadcastChanges.
        super(mio_icif_menus.ADVANCED_SEMIFLUID_GENERATOR_MENU_TYPE.get(), containerId,
                SLOT_COUNT, playerInventory, itemHandler, data, 4, blockEntity); // 4个同步数据字段
    }

    @Override
    protected void addMachineSlots() {
        addSlot(new SlotItemHandler(itemHandler, FUEL_BUCKET_SLOT, 27, 21) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only a biogas bucket or a cell holding biogas passes; any other fluid is
                // rejected before the handler is consulted.
                boolean isFuel = stack.is(mio_icif_fluids.BIOGAS_BUCKET.get())
                        || mio_icif_cells.isCellContainingFluid(stack, mio_icif_fluids.BIOGAS.get());

                if (!isFuel) {
                    return false;
                }

                // The item handler's own validity rule must also agree, so the slot never takes
                // what the machine inventory refuses.
                if (!AdvancedSemifluidGeneratorMenu.this.itemHandler.isItemValid(FUEL_BUCKET_SLOT, stack)) {
                    return false;
                }

                // Uses live block entity values when present; without one, the values come from
                // the last broadcast.
                int amount = blockEntity instanceof mio_icif_advanced_semifluid_generator gen
                        ? gen.getFuelAmount()
                        : getFuelAmount();
                int capacity = blockEntity instanceof mio_icif_advanced_semifluid_generator gen
                        ? gen.getFuelCapacity()
                        : getFuelCapacity();

                // Rejects fuel when the tank is full or has zero capacity. For example, amount
                // 8000 with capacity 8000 is refused, while 7999 is accepted.
                return capacity > 0 && amount < capacity;
            }
        });

        addSlot(new SlotItemHandler(itemHandler, EMPTY_BUCKET_SLOT, 27, 54) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Players can take items out of this slot but can never insert anything.
                return false;
            }
        });

        addBatterySlot(BATTERY_SLOT, 117, 49);
    }

    /**
     * 获取燃料量
     */
    public int getFuelAmount() {
        // Index 2 is filled from the block entity's fuel amount in broadcastChanges.
        return this.data.get(2);
    }

    /**
     * 获取燃料容量
     */
    public int getFuelCapacity() {
        return this.data.get(3);
    }

    /**
     * Repeats the fuel slot's biogas test without the handler and capacity checks.
     */
    protected boolean isValidFuel(ItemStack stack) {
        return stack.is(mio_icif_fluids.BIOGAS_BUCKET.get())
                || mio_icif_cells.isCellContainingFluid(stack, mio_icif_fluids.BIOGAS.get());
    }

    @Override
    protected boolean isBattery(ItemStack stack) {
        // Any item of the battery class qualifies, whatever its charge.
        return stack.getItem() instanceof mio_icif_bat;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Runs only when a block entity is attached, which happens only through the server
        // constructor. Energy values are narrowed to int to fit the data slots.
        if (blockEntity instanceof mio_icif_advanced_semifluid_generator gen) {
            this.setSyncData(0, (int) gen.getEnergyStorage().getAmount());
            this.setSyncData(1, (int) gen.getEnergyStorage().getCapacity());
            this.setSyncData(2, gen.getFuelAmount());
            this.setSyncData(3, gen.getFuelCapacity());
        }
    }
}
