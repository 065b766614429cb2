/*
 * A single shared instance hands out one item API that tells batteries from electric armour and
 * reads, sets or drains the EU they store. Both families keep their energy through IBatteryItem,
 * so the battery check excludes electric armour to keep the two apart. Each query first checks the
 * stack's family and returns 0, or does nothing, for a stack outside it. Both discharge paths
 * share one helper that clamps the request to what is stored.
 */
package com.beldaria.singularity_iteration.core.api;

import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.api.item.IElectricArmorItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;

import net.minecraft.world.item.ItemStack;

/**
 * The mod's API entry for other mods and for its own features.
 */
public final class MioIcifAPI {
    /**
     * Built eagerly; since the constructor is private, instance() is the only way to reach it.
     */
    private static final MioIcifAPI INSTANCE = new MioIcifAPI();

    private final IItemAPI itemAPI = new ItemAPI();

    private MioIcifAPI() {}

    public static MioIcifAPI instance() {
        return INSTANCE;
    }

    public IItemAPI getItemAPI() {
        return itemAPI;
    }

    /** Batteries and electric armour both keep their energy through {@link IBatteryItem}. */
    private static final class ItemAPI implements IItemAPI {
        @Override
        public boolean isBattery(ItemStack stack) {
            // Electric armour is also an IBatteryItem, so without the last check it would pass as
            // a battery too; empty stacks are refused before their item is looked at.
            return !stack.isEmpty() && stack.getItem() instanceof IBatteryItem && !(stack.getItem() instanceof IElectricArmorItem);
        }

        @Override
        public long getBatteryStored(ItemStack stack) {
            return isBattery(stack) ? ((IBatteryItem) stack.getItem()).getEnergy(stack) : 0L;
        }

        @Override
        public long getBatteryCapacity(ItemStack stack) {
            return isBattery(stack) ? ((IBatteryItem) stack.getItem()).getMaxEnergy(stack) : 0L;
        }

        @Override
        public void setBatteryEnergy(ItemStack stack, long energy) {
            if (isBattery(stack)) {
                ((IBatteryItem) stack.getItem()).setEnergy(stack, energy);
            }
        }

        @Override
        public long dischargeBattery(ItemStack stack, long amount, boolean simulate) {
            return isBattery(stack) ? discharge(stack, amount, simulate) : 0L;
        }

        @Override
        public boolean isElectricArmor(ItemStack stack) {
            return !stack.isEmpty() && stack.getItem() instanceof IElectricArmorItem;
        }

        @Override
        public long getElectricArmorStored(ItemStack stack) {
            // The cast holds because IElectricArmorItem extends IBatteryItem.
            return isElectricArmor(stack) ? ((IBatteryItem) stack.getItem()).getEnergy(stack) : 0L;
        }

        @Override
        public long getElectricArmorMaxEnergy(ItemStack stack) {
            return isElectricArmor(stack) ? ((IBatteryItem) stack.getItem()).getMaxEnergy(stack) : 0L;
        }

        @Override
        public long dischargeElectricArmor(ItemStack stack, long amount, boolean simulate) {
            return isElectricArmor(stack) ? discharge(stack, amount, simulate) : 0L;
        }

        private static long discharge(ItemStack stack, long amount, boolean simulate) {
            IBatteryItem item = (IBatteryItem) stack.getItem();
            // Clamped to both ends: asking 500 of a stack holding 120 takes 120, and a negative
            // request takes 0, so a discharge never adds energy.
            long taken = Math.max(0L, Math.min(amount, item.getEnergy(stack)));
            // A simulated call leaves the stack untouched but reports the same amount, so a caller
            // can test a drain before committing it.
            if (!simulate) {
                item.setEnergy(stack, item.getEnergy(stack) - taken);
            }
            return taken;
        }
    }
}
