// Stand-in for Minecraft's ProjectileUtil: the first block with collision or entity met along an entity's motion this tick, the nearest entity a segment meets, and the arrow a mob shoots.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    private static final double STEP = 0.25;

    /**
     * Walks the motion in quarter-block steps. An entity box (half a block around the feet, the type's height up) or a
     * block with collision at a step is the hit; a miss is a block result of type MISS at the motion's end.
     */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position(), motion = projectile.getDeltaMovement();
        int steps = Math.max(1, (int) Math.ceil(motion.length() / STEP));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.add(motion.scale((double) i / steps));
            for (Entity e : projectile.level().getEntities()) {
                if (filter.test(e) && inBox(e, at)) return new EntityHitResult(e, at);
            }
            BlockPos pos = new BlockPos((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z));
            // Only full blocks stop the shot; Minecraft clips the actual shape, so slabs and
            // fences count.
            if (projectile.level().getBlockState(pos).isCollisionShapeFullBlock(projectile.level(), pos)) {
                return new BlockHitResult(at, Direction.UP, pos, false);
            }
        }
        Vec3 end = from.add(motion);
        return new BlockHitResult(end, Direction.UP, new BlockPos((int) Math.floor(end.x), (int) Math.floor(end.y), (int) Math.floor(end.z)), false) {
            @Override public Type getType() { return Type.MISS; }
        };
    }

    /** The nearest entity in the box, other than the shooter, whose bounding box (grown by inflate) the segment from-to enters. */
    public static EntityHitResult getEntityHitResult(net.minecraft.world.level.Level level, Entity shooter, Vec3 from, Vec3 to,
                                                     net.minecraft.world.phys.AABB box, Predicate<Entity> filter, float inflate) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntitiesOfClass(Entity.class, box, filter)) {
            if (e == shooter) continue;
            var at = e.getBoundingBox().inflate(inflate).clip(from, to);
            if (at.isPresent() && from.distanceTo(at.get()) < bestDist) {
                bestDist = from.distanceTo(at.get());
                best = new EntityHitResult(e, at.get());
            }
        }
        return best;
    }

    /** As above, in the shooter's level, for targets whose boxes the segment enters within the given squared distance. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, net.minecraft.world.phys.AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult hit = getEntityHitResult(shooter.level(), shooter, from, to, box, filter, 0.0F);
        return hit != null && from.distanceToSqr(hit.getLocation()) < maxDistanceSqr ? hit : null;
    }

    private static boolean inBox(Entity e, Vec3 p) {
        return Math.abs(p.x - e.getX()) <= 0.5 && Math.abs(p.z - e.getZ()) <= 0.5
                && p.y >= e.getY() && p.y <= e.getY() + Math.max(e.getType().getHeight(), 0.25);
    }

    /** The arrow a mob shoots from the weapon: a plain arrow carrying the ammunition. */
    public static AbstractArrow getMobArrow(net.minecraft.world.entity.LivingEntity shooter, net.minecraft.world.item.ItemStack ammo,
                                            float velocity, net.minecraft.world.item.ItemStack weapon) {
        // A spectral ammunition stack still gives a plain arrow here, unlike Minecraft.
        return new Arrow(shooter.level(), shooter, ammo.copyWithCount(1));
    }
}
