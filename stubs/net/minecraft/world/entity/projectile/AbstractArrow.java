// Stand-in for Minecraft's AbstractArrow: a shot that flies by its motion with gravity, hurts the first entity it meets by its speed times its base damage, and stops in a block; whether it may be picked up.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup pickup = Pickup.DISALLOWED;
    private final ItemStack pickupStack;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupStack) {
        super(type, level);
        this.pickupStack = pickupStack.copy();
        setOwner(owner);
        setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        if (owner instanceof net.minecraft.world.entity.player.Player) pickup = Pickup.ALLOWED;
    }

    /** Damage at a speed of one block a tick. */
    protected double getBaseDamage() { return 2.0; }

    public ItemStack getPickupItem() { return pickupStack.copy(); }

    @Override
    public void tick() {
        super.tick();
        // A stuck arrow stays for good here; Minecraft's despawns after 1200 ticks.
        if (inGround) return;
        // A client's copy flies the same path; only the server's finds hits.
        HitResult hit = level().isClientSide ? null : ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.x * 0.99, motion.y * 0.99 - 0.05, motion.z * 0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        float damage = (float) Math.ceil(getDeltaMovement().length() * getBaseDamage());
        result.getEntity().hurt(damageSources().thrown(this, getOwner()), damage);
        // Removed even when the hurt fails; Minecraft's arrow bounces off instead.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }
}
