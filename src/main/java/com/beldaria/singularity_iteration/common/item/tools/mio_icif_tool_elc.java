package com.beldaria.singularity_iteration.common.item.tools;

import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricTool;

import net.minecraft.world.item.ItemStack;

/**
 * Electric tool base: a stack starts with its initial charge and each use draws a fixed EU cost.
 */
public class mio_icif_tool_elc extends AbstractElectricTool {
    private final String name;
    private final int energyPerUse;
    private final int tier;

    public mio_icif_tool_elc(Properties properties, int maxEnergy, int initialEnergy, String name, int chargeRate,
                             int energyPerUse, int tier) {
        super(properties.component(CoreDataComponents.BATTERY_ENERGY.get(),
                new BatteryEnergy(Math.clamp(initialEnergy, 0, maxEnergy))), maxEnergy, chargeRate);
        this.name = name;
        this.energyPerUse = energyPerUse;
        this.tier = tier;
    }

    public String getToolName() { return name; }

    public int getEnergyPerUse() { return energyPerUse; }

    public int getTier() { return tier; }

    public long getMaxEnergy(ItemStack stack) {
        return getMaxEnergy();
    }

    /** Sets the stored EU, clamped to 0..max. */
    public void setEnergy(ItemStack stack, long energy) {
        addEnergy(stack, energy - getEnergy(stack));
    }

    public boolean hasEnoughEnergy(ItemStack stack, long amount) {
        return getEnergy(stack) >= amount;
    }
}
