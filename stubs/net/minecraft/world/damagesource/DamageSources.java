// Stand-in for Minecraft's DamageSources: makes the damage sources of the vanilla types.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    /**
     * Each call here builds a new source, unlike Minecraft's DamageSources, which returns one
     * cached instance per fixed type.
     */
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC, null, null); }
    public DamageSource starve() { return new DamageSource(DamageTypes.STARVE, null, null); }
    public DamageSource fellOutOfWorld() { return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource thrown(net.minecraft.world.entity.Entity projectile, net.minecraft.world.entity.Entity owner) {
        return new DamageSource(DamageTypes.THROWN, projectile, owner);
    }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource mobProjectile(net.minecraft.world.entity.Entity projectile, LivingEntity owner) {
        return new DamageSource(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA, null, null); }
    public DamageSource fall() { return new DamageSource(DamageTypes.FALL, null, null); }
    public DamageSource freeze() { return new DamageSource(DamageTypes.FREEZE, null, null); }
}
