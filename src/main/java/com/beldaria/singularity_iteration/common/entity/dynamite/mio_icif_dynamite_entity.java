/*
 * A fused explosive whose spawning constructor sets the DYNAMITE_ENTITY type and a 50-tick fuse.
 * Its blast is a power-3 explosion that starts no fire and affects blocks under the TNT
 * interaction rule. Falling, sliding and the countdown all come from mio_icif_FusedExplosive.
 */
package com.beldaria.singularity_iteration.common.entity.dynamite;

import com.beldaria.singularity_iteration.common.entity.mio_icif_FusedExplosive;
import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown dynamite: it falls and rolls to a stop (it does not stick, unlike the sticky dynamite) and blows
 * after a 50-tick fuse.
 */
public class mio_icif_dynamite_entity extends mio_icif_FusedExplosive {
    private static final int DEFAULT_FUSE = 50;
    private static final float EXPLOSION_POWER = 3.0F;

    /**
     * This is the factory constructor used by the registered entity type. The fuse keeps the base
     * default of 80 until it is set or loaded from a save.
     */
    public mio_icif_dynamite_entity(EntityType<? extends mio_icif_dynamite_entity> type, Level level) {
        super(type, level);
    }

    public mio_icif_dynamite_entity(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        super(mio_icif_entities.DYNAMITE_ENTITY.get(), level, x, y, z, owner, DEFAULT_FUSE);
    }

    @Override
    protected void explode() {
        // The blast is centred 1/16 of the entity's height above its feet, with the default
        // explosion damage source and no custom damage calculator.
        this.level().explode(this, Explosion.getDefaultDamageSource(this.level(), this), null,
                this.getX(), this.getY(0.0625), this.getZ(), EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
    }
}
