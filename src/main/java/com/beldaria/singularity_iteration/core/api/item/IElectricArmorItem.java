package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Electric armour: a battery item that pays EU to absorb damage.
 */
public interface IElectricArmorItem extends IBatteryItem {
    /** EU spent per point of damage absorbed. */
    long getEnergyPerDamage();

    /** Share of the damage this piece absorbs in the slot. */
    float getDamageAbsorptionRatio(EquipmentSlot slot);

    int getArmorTier();
}
