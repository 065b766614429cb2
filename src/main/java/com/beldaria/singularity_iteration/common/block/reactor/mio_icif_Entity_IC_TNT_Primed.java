/*
 * A lit industrial TNT entity built on mio_icif_FusedExplosive; it uses the shared fuse handling
 * and overrides only explode.
 */
package com.beldaria.singularity_iteration.common.block.reactor;

import com.beldaria.singularity_iteration.common.entity.mio_icif_FusedExplosive;
import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Lit industrial TNT: TNT's 80-tick fuse with twice its blast.
 */
public class mio_icif_Entity_IC_TNT_Primed extends mio_icif_FusedExplosive {
    /**
     * 80 ticks is four seconds at the standard 20 ticks per second.
     */
    private static final int DEFAULT_FUSE = 80;
    /**
     * Power 8 gives the explosion radius and damage; vanilla TNT uses 4.
     */
    private static final float EXPLOSION_POWER = 8.0F;

    public mio_icif_Entity_IC_TNT_Primed(EntityType<? extends mio_icif_Entity_IC_TNT_Primed> type, Level level) {
        super(type, level);
    }

    public mio_icif_Entity_IC_TNT_Primed(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        super(mio_icif_entities.IC_TNT_PRIMED.get(), level, x, y, z, owner, DEFAULT_FUSE);
    }

    @Override
    protected void explode() {
        // The blast starts at one sixteenth of the entity's height, does not set fire, and breaks
        // blocks under TNT interaction rules, with the entity as the source of the damage.
        this.level().explode(this, Explosion.getDefaultDamageSource(this.level(), this), null,
                this.getX(), this.getY(0.0625), this.getZ(), EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
    }
}
