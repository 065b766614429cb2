/*
 * Keeps a battery's charge in the stack's energy component, which reads as 0 when absent and is
 * clamped to 0..maxEnergy on every write. The item registers the larger of its two stack sizes as
 * its limit, and getMaxStackSize picks the right one for each stack.
 */
package com.beldaria.singularity_iteration.core.prefab.item;

import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A battery item: its charge lives in the stack's {@link CoreDataComponents#BATTERY_ENERGY};
 * charged and empty stacks may stack to different sizes.
 */
public abstract class AbstractBattery extends Item implements IBatteryItem {
    private final long maxEnergy;
    private final long chargeRate;
    private final int maxStackSize;
    private final int emptyStackSize;

    protected AbstractBattery(Properties properties, long maxEnergy, long initialEnergy, long chargeRate,
                              int maxStackSize, int emptyStackSize) {
        // New stacks start with initialEnergy clamped into range. For example, maxEnergy 10000
        // with initialEnergy 12000 starts at 10000, and with -5 starts at 0.
        super(properties.stacksTo(Math.max(maxStackSize, emptyStackSize))
                .component(CoreDataComponents.BATTERY_ENERGY.get(),
                        new BatteryEnergy(Math.max(0L, Math.min(maxEnergy, initialEnergy)))));
        this.maxEnergy = maxEnergy;
        this.chargeRate = chargeRate;
        this.maxStackSize = maxStackSize;
        this.emptyStackSize = emptyStackSize;
    }

    @Override
    public long getEnergy(ItemStack stack) {
        BatteryEnergy energy = stack.get(CoreDataComponents.BATTERY_ENERGY.get());
        return energy == null ? 0L : energy.energy();
    }

    @Override
    public long getMaxEnergy(ItemStack stack) {
        return maxEnergy;
    }

    @Override
    public void setEnergy(ItemStack stack, long energy) {
        // Callers may pass any value, such as the current charge minus a large request, because
        // the result always lands in 0..maxEnergy.
        stack.set(CoreDataComponents.BATTERY_ENERGY.get(), new BatteryEnergy(Math.max(0L, Math.min(maxEnergy, energy))));
    }

    /** EU a tick a charger may put in. */
    public long getChargeRate() {
        return chargeRate;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Any charge above zero uses the charged size. With maxStackSize 1 and emptyStackSize 16,
        // empty batteries stack to 16 and each charged one stands alone.
        return getEnergy(stack) > 0L ? maxStackSize : emptyStackSize;
    }
}
