// Stand-in for Minecraft's Projectile: a shot entity with an owner; shoot() sets its heading and speed, and a hit goes to onHitEntity or onHitBlock.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) { this.owner = owner; }

    @Override
    public Entity getOwner() { return owner; }

    /** Heads along (x, y, z) at the speed; the stand-in adds no spread for inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    /** An entity projectiles can hit (a living one, or one that is pickable), neither its owner nor a removed entity. */
    protected boolean canHitEntity(Entity target) {
        // Never the owner here; Minecraft's may hit its owner once the shot has left it.
        return target.isPickable() && target != owner && target != this && !target.isRemoved();
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entity) onHitEntity(entity);
        else if (result instanceof BlockHitResult block) onHitBlock(block);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}
}
