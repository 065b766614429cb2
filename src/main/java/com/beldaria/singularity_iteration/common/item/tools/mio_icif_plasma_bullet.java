package com.beldaria.singularity_iteration.common.item.tools;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A plasma lance: it flies straight from the muzzle it left ({@link #origin()}), burns what it meets for its
 * damage and is spent on the first entity or block; it fades after {@link #MAX_LIFE} ticks.
 */
public class mio_icif_plasma_bullet extends Projectile {
    private static final int MAX_LIFE = 40;

    private float damage = 12.0F;
    /**
     * Stays zero when the lance is built from its type alone.
     */
    private Vec3 origin = Vec3.ZERO;

    public mio_icif_plasma_bullet(EntityType<? extends mio_icif_plasma_bullet> type, Level level) {
        super(type, level);
    }

    public mio_icif_plasma_bullet(EntityType<? extends mio_icif_plasma_bullet> type, LivingEntity shooter, Level level, float damage) {
        this(type, level);
        setOwner(shooter);
        Vec3 eyes = shooter.getEyePosition();
        setPos(eyes.x, eyes.y - 0.1, eyes.z);
        // Taken after setPos, so the origin is the muzzle point 0.1 below the eyes.
        this.origin = position();
        this.damage = damage;
    }

    /** Where it was fired from; zero when unknown. */
    public Vec3 origin() {
        return origin;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                // onHitEntity does not discard, so the lance is removed here. That way, an entity
                // hit or a block hit both spend it.
                discard();
                return;
            }
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // At the launcher's speed of 4, 40 ticks of life is up to 160 blocks of flight.
        if (tickCount >= MAX_LIFE) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), damage);
    }
}
