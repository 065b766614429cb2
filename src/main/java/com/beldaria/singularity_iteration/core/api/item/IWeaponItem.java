package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Interface for energy-powered weapons.
 *
 * <p>Ranged weapons override {@link #fireFrom} to spawn the projectile; the default
 * body spawns nothing.
 */
public interface IWeaponItem extends IBatteryItem {
    float   getDamage();
    float   getRange();
    long    getEnergyPerShot();
    boolean isRanged();

    default int getFireRate() { return 20; }
    default float getAccuracy() { return 1.0f; }

    default boolean canShoot(ItemStack stack) {
        // The check uses the highest cost EnergySaving may charge, so a shot never starts without
        // enough energy for any outcome.
        return getEnergy(stack) >= EnergySaving.maxCost(stack, getEnergyPerShot());
    }

    default boolean shoot(ItemStack stack) {
        // The amount actually drawn comes from EnergySaving.apply, which can be lower than the
        // checked maximum.
        if (canShoot(stack)) { extractEnergy(stack, EnergySaving.apply(stack, getEnergyPerShot())); return true; }
        return false;
    }

    /**
     * Fire a ranged weapon from the shooter in the given direction.
     * Default spawns nothing.
     *
     * @param mainHand whether the weapon is held in the main hand
     * @return fire-rate cooldown to write to the stack, or negative to leave cooldown
     *         unchanged (not fired)
     */
    default int fireFrom(ItemStack stack, LivingEntity shooter,
                         Vec3 direction, boolean mainHand) {
        return -1;
    }

    /** Preferred standoff band {[min, max]} in blocks for ranged attacks. */
    default double[] engagementRange() {
        // The base range is at least 10 blocks, so short-range weapons still get a usable band.
        double base = Math.max(10.0f, getRange());
        double lo = Math.max(6.0,  Math.min(18.0, base * 0.40));
        // For example, range 30 gives a band of 12 to 24; range 100 clamps to 18 to 28.
        double hi = Math.max(10.0, Math.min(28.0, base * 0.80));
        return new double[]{lo, hi};
    }

    /** Projectile speed in blocks/tick; 0 by default. */
    default double projectileSpeed() { return 0.0; }
}
