/*
 * Provides a three-slot menu for a diesel generator: a fuel slot that takes diesel buckets or
 * diesel-filled cells, an output-only slot for emptied containers, and a battery slot. Fuel is
 * accepted only while the tank has room. The tank level comes from the block entity when one is
 * attached, and otherwise from the synced data. On each broadcast, energy and fuel readings from
 * the block entity are written to data indices 0 to 3, which the fuel getters read back.
 */
package com.beldaria.singularity_iteration.common.menu.generator;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_diesel_generator;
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

public class DieselGeneratorMenu extends mio_icif_generator_menu {
   public static final int FUEL_BUCKET_SLOT = 0;
   public static final int EMPTY_BUCKET_SLOT = 1;
   public static final int BATTERY_SLOT = 2;
   public static final int SLOT_COUNT = 3;

   /**
    * Passes null for the block entity, item handler and data, so slot checks cannot read the
    * generator directly.
    */
   public DieselGeneratorMenu(int containerId, Inventory playerInventory) {
      this(containerId, playerInventory, (mio_icif_diesel_generator)null, (IItemHandler)null, (ContainerData)null);
   }

   public DieselGeneratorMenu(int containerId, Inventory playerInventory, @Nullable mio_icif_diesel_generator blockEntity, @Nullable IItemHandler itemHandler, @Nullable ContainerData data) {
      // The 3 is the machine slot count and the 4 is the number of synced data values, indices 0
      // to 3.
      super((MenuType)mio_icif_menus.DIESEL_GENERATOR_MENU_TYPE.get(), containerId, 3, playerInventory, itemHandler, data, 4, blockEntity);
   }

   protected void addMachineSlots() {
      // 柴油桶槽位（左上）
      this.addSlot(new SlotItemHandler(this.itemHandler, 0, 27, 21) {
         public boolean mayPlace(ItemStack stack) {
            // Repeats the isValidFuel test inline, and the handler's own validity check must also
            // pass.
            boolean isFuel = stack.is((Item)mio_icif_fluids.DIESELOIL_BUCKET.get()) || mio_icif_cells.isCellContainingFluid(stack, (Fluid)mio_icif_fluids.DIESELOIL.get());
            if (!isFuel) {
               return false;
            } else if (!DieselGeneratorMenu.this.itemHandler.isItemValid(0, stack)) {
               return false;
            } else {
               // Live values from the block entity are preferred over synced data, which may lag
               // behind.
               int amount = DieselGeneratorMenu.this.blockEntity instanceof mio_icif_diesel_generator generator
                  ? generator.getFuelAmount()
                  : DieselGeneratorMenu.this.getFuelAmount();
               int capacity = DieselGeneratorMenu.this.blockEntity instanceof mio_icif_diesel_generator generator
                  ? generator.getFuelCapacity()
                  : DieselGeneratorMenu.this.getFuelCapacity();
               // A zero capacity rejects all fuel; with 4000 of 4000 filled, 4000 < 4000 is false,
               // so a full tank refuses more.
               return capacity > 0 && amount < capacity;
            }
         }
      });

      // 空桶槽位
      this.addSlot(new SlotItemHandler(this.itemHandler, 1, 27, 54) {
         public boolean mayPlace(ItemStack stack) {
            // The player can take emptied containers out but never put anything in.
            return false;
         }
      });

      // 电池槽位（右下）
      this.addBatterySlot(2, 117, 49);
   }

   public int getFuelAmount() {
      // Reads the fuel amount that broadcastChanges writes into index 2.
      return this.data.get(2);
   }

   public int getFuelCapacity() {
      return this.data.get(3);
   }

   protected boolean isValidFuel(ItemStack stack) {
      return stack.is((Item)mio_icif_fluids.DIESELOIL_BUCKET.get()) || mio_icif_cells.isCellContainingFluid(stack, (Fluid)mio_icif_fluids.DIESELOIL.get());
   }

   protected boolean isBattery(ItemStack stack) {
      return stack.getItem() instanceof mio_icif_bat;
   }

   public void broadcastChanges() {
      super.broadcastChanges();
      if (this.blockEntity instanceof mio_icif_diesel_generator generator) {
         // Energy values are cast to int because sync slots hold ints.
         this.setSyncData(0, (int)generator.getEnergyStorage().getAmount());
         this.setSyncData(1, (int)generator.getEnergyStorage().getCapacity());
         this.setSyncData(2, generator.getFuelAmount());
         this.setSyncData(3, generator.getFuelCapacity());
      }
   }
}
