package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricTool;

import net.minecraft.world.item.ItemStack;

/**
 * Electric tool base: a stack starts with its initial charge and each use draws its EU from it. The name, the
 * per-use cost and the tier are given by the tools but read by none of them here; each tool charges its own cost.
 */
public class mio_icif_tool_elc extends AbstractElectricTool {
    public mio_icif_tool_elc(Properties properties, int maxEnergy, int initialEnergy, String name, int chargeRate,
                             int energyPerUse, int tier) {
        // The initial charge is clamped into range: 250000 with a maximum of 200000 gives 200000,
        // and a negative value gives 0.
        super(properties.component(CoreDataComponents.BATTERY_ENERGY.get(),
                new BatteryEnergy(Math.clamp(initialEnergy, 0, maxEnergy))), maxEnergy, chargeRate);
    }

    /**
     * The stack is ignored; every stack has the item's maximum.
     */
    public long getMaxEnergy(ItemStack stack) {
        return getMaxEnergy();
    }

    /** Sets the stored EU, clamped to 0..max. */
    public void setEnergy(ItemStack stack, long energy) {
        // The change is applied as a difference: stored 500, set 200 gives addEnergy(-300).
        addEnergy(stack, energy - getEnergy(stack));
    }

    public boolean hasEnoughEnergy(ItemStack stack, long amount) {
        // An amount of zero or less is always enough.
        return getEnergy(stack) >= amount;
    }
}
