package com.beldaria.singularity_iteration.common.item.tools;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An energy bolt: it flies straight, with no gravity, for its life in ticks. What it meets takes its full
 * damage, and living things within {@link #SPLASH_RADIUS} of the impact half of it. With terrain damage on, a
 * block it hits breaks. Its beam colour and the EU its shot cost are kept for the renderer.
 */
public class mio_icif_energy_bullet extends Projectile {
    /**
     * Compared as a squared distance, so a radius of 2 reaches entities within 4.0 squared blocks.
     */
    public static final double SPLASH_RADIUS = 2.0;

    /**
     * These defaults hold when the bolt is built from its type alone and the setters are not
     * called.
     */
    private float damage = 6.0F;
    private int maxLife = 60;
    private boolean terrainDamage;
    private int beamColor = 0x66CCFF;
    private long beamCost;

    public mio_icif_energy_bullet(EntityType<? extends mio_icif_energy_bullet> type, Level level) {
        super(type, level);
    }

    /** Leaves from the shooter's eyes. */
    public mio_icif_energy_bullet(EntityType<? extends mio_icif_energy_bullet> type, LivingEntity shooter, Level level) {
        this(type, level);
        setOwner(shooter);
        Vec3 eyes = shooter.getEyePosition();
        // Spawned 0.1 below eye height.
        setPos(eyes.x, eyes.y - 0.1, eyes.z);
    }

    public void setBeam(int color, long cost) {
        this.beamColor = color;
        this.beamCost = cost;
    }

    public int beamColor() {
        return beamColor;
    }

    /** The beam's strength from the shot's EU cost: 0.2 per factor of ten in EU, within [0.15, 1]. */
    public float beamPower() {
        return WeaponChargeFx.power(beamCost);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
    }

    public void setTerrainDamage(boolean terrainDamage) {
        this.terrainDamage = terrainDamage;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Hits are detected only on the server. The client only moves the bolt along the same
            // straight path.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                // Returning here skips the move, because every hit path ends in splash(), which
                // discards the bolt.
                return;
            }
        }
        Vec3 motion = getDeltaMovement();
        // Position is advanced by the velocity directly, so there is no gravity or drag and the
        // speed stays constant.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // For example, with a maxLife of 20 the bolt is removed on its 20th tick even if it hits
        // nothing.
        if (tickCount >= maxLife) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), damage);
        splash(result.getLocation(), result.getEntity());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // The block is broken with drops, and only when terrainDamage has been set.
        if (terrainDamage) level().destroyBlock(result.getBlockPos(), true);
        splash(result.getLocation(), null);
    }

    /** Half the damage to the living things around the impact, but not the one hit nor the shooter; then the bolt is spent. */
    private void splash(Vec3 at, Entity struck) {
        // Every entity in the level is tested against its squared distance to the impact point.
        for (Entity e : level().getEntities()) {
            // The entity struck directly is skipped so it is not hurt a second time. The shooter
            // is always spared.
            if (e != struck && e != getOwner() && e instanceof LivingEntity && e.distanceToSqr(at) <= SPLASH_RADIUS * SPLASH_RADIUS) {
                // For example, a bolt dealing 8 deals 4 to each entity in range.
                e.hurt(damageSources().thrown(this, getOwner()), damage / 2);
            }
        }
        // Both entity and block hits end here, so a bolt makes only one impact.
        discard();
    }
}
