package com.beldaria.singularity_iteration.core.prefab.item;

import com.beldaria.singularity_iteration.common.event.ElectricArmorDamage;
import com.beldaria.singularity_iteration.core.api.item.ArmorCapacityBonus;
import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.api.item.IElectricArmorItem;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * An armour piece that stores EU in its stack. Incoming damage is absorbed for EU through
 * {@link ElectricArmorDamage}; the capacity grows by the registered {@link ArmorCapacityBonus}es.
 */
public abstract class AbstractElectricArmor extends ArmorItem implements IElectricArmorItem {
    private final long maxEnergy;
    private final long energyPerDamage;
    private final float absorptionRatio;
    private final int tier;

    protected AbstractElectricArmor(Holder<ArmorMaterial> material, Type type, Properties properties, long maxEnergy,
                                    long energyPerDamage, float absorptionRatio, int tier) {
        // Each piece stacks to 1, since its charge lives on the stack.
        super(material, type, properties.stacksTo(1));
        this.maxEnergy = maxEnergy;
        this.energyPerDamage = energyPerDamage;
        this.absorptionRatio = absorptionRatio;
        this.tier = tier;
    }

    @Override
    public long getEnergy(ItemStack stack) {
        BatteryEnergy energy = stack.get(CoreDataComponents.BATTERY_ENERGY.get());
        return energy == null ? 0L : energy.energy();
    }

    @Override
    public long getMaxEnergy(ItemStack stack) {
        // The capacity includes the stack's bonus, so setEnergy's cap moves with it.
        return maxEnergy + ArmorCapacityBonus.of(stack);
    }

    @Override
    public void setEnergy(ItemStack stack, long energy) {
        // Clamped to the current capacity; if the bonus is lower, the next set cuts the stored
        // charge.
        stack.set(CoreDataComponents.BATTERY_ENERGY.get(), new BatteryEnergy(Math.max(0L, Math.min(getMaxEnergy(stack), energy))));
    }

    /** Charges the piece; returns the EU it took. */
    public long addEnergy(ItemStack stack, long amount) {
        long before = getEnergy(stack);
        // Negative amounts count as 0. The return is what actually fit: with capacity 1000 and 950
        // stored, adding 100 returns 50.
        setEnergy(stack, before + Math.max(0L, amount));
        return getEnergy(stack) - before;
    }

    /** Incoming damage on a wearer of electric armour is absorbed for EU before it takes health. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        ElectricArmorDamage.Result result = ElectricArmorDamage.absorb(event.getEntity(), event.getSource(), event.getAmount());
        // The damage is changed only when something was absorbed; the wearer takes the rest.
        if (result.absorbed() > 0f) event.setAmount(event.getAmount() - result.absorbed());
    }

    @Override
    public long getEnergyPerDamage() {
        return energyPerDamage;
    }

    /** The share of a hit this piece takes in its own slot. */
    @Override
    public float getDamageAbsorptionRatio(EquipmentSlot slot) {
        // The piece takes nothing in any other slot.
        return slot == getEquipmentSlot() ? absorptionRatio : 0f;
    }

    @Override
    public int getArmorTier() {
        return tier;
    }
}
