/*
 * Moves a rocket in a straight line under its own delta movement, with no gravity or drag added
 * here. On the server, each tick it tests the segment it is about to cross for a block or entity.
 * On a hit it is discarded and blows up at the hit point with power 5, no fire and TNT-style block
 * interaction. Otherwise it moves on and is discarded once its age reaches 200 ticks. Clients only
 * move it.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A fired rocket: it flies straight and explodes where it first meets a block or an entity; one that meets
 * nothing in {@link #MAX_LIFE} ticks burns out.
 */
public class mio_icif_rocket_entity extends Projectile {
    private static final float EXPLOSION_POWER = 5.0F;
    private static final int MAX_LIFE = 200;

    public mio_icif_rocket_entity(EntityType<? extends mio_icif_rocket_entity> type, Level level) {
        super(type, level);
    }

    public mio_icif_rocket_entity(EntityType<? extends mio_icif_rocket_entity> type, LivingEntity shooter, Level level) {
        this(type, level);
        setOwner(shooter);
        Vec3 eyes = shooter.getEyePosition();
        setPos(eyes.x, eyes.y - 0.1, eyes.z);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                Vec3 at = hit.getLocation();
                // Discarded before the blast, so the rocket has already left the level when the
                // explosion is applied.
                discard();
                // The rocket is the source entity, null keeps the default damage calculator, false
                // means no fire, and the TNT interaction governs block breaking.
                level().explode(this, Explosion.getDefaultDamageSource(level(), this), null, at.x, at.y, at.z,
                        EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
                return;
            }
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // At the launcher's 1.5 per tick, 200 ticks let a rocket cover about 300 blocks before
        // burning out.
        if (tickCount >= MAX_LIFE) discard();
    }
}
