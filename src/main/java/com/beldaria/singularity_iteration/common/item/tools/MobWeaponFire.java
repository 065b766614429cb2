/*
 * Fires one energy bullet on the server for a shooter that may not be a player: it takes the gun's
 * energy first, builds the bullet, lets the caller's beam consumer adjust it, then spawns it,
 * sends the charge effects and plays the fire sound at a slightly varied pitch (base 1.0 gives 1.0
 * up to 1.08).
 */
package com.beldaria.singularity_iteration.common.item.tools;

import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side shot shim for non-player shooters. Applies the same charge gate
 * and FX as the player path and consumes the EU itself. Returns the next-shot
 * cooldown ticks, or -1 if it could not fire.
 */
final class MobWeaponFire {
    private MobWeaponFire() {}

    static int energyBolt(mio_icif_tool_elc gun, ItemStack stack, LivingEntity shooter, Vec3 dir,
                          boolean mainHand, EntityType<mio_icif_energy_bullet> type, long cost, int color,
                          float damage, int maxLife, float speed, Consumer<mio_icif_energy_bullet> beam,
                          SoundEvent fire, float volume, float basePitch, int cooldown) {
        // A direction whose squared length is below 1.0e-6 (length under 0.001) is refused, so the
        // normalize call below always gets a usable vector.
        if (shooter.level().isClientSide || type == null || dir.lengthSqr() < 1.0e-6) return -1;
        // Energy is checked before it is taken, and a failed take also aborts, so nothing spawns
        // unless the cost was paid.
        if (!gun.hasEnoughEnergy(stack, cost) || !gun.consumeEnergy(stack, cost)) return -1;
        var bullet = new mio_icif_energy_bullet(type, shooter, shooter.level());
        bullet.setBeam(color, cost);
        bullet.setDamage(damage);
        bullet.setMaxLife(maxLife);
        beam.accept(bullet);
        bullet.setTerrainDamage(false);
        var d = dir.normalize();
        bullet.shoot(d.x, d.y, d.z, speed, 0.0F);
        shooter.level().addFreshEntity(bullet);
        WeaponChargeFx.emit(shooter, mainHand, cost, color);
        shooter.level().playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(), fire,
                SoundSource.NEUTRAL, volume, basePitch + shooter.getRandom().nextFloat() * 0.08F);
        return cooldown;
    }
}
