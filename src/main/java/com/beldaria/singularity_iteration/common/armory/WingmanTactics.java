/*
 * Scores hostile mobs as targets for a wingman, picks a hovering station around a target, and
 * provides geometry helpers for sight, free space and steering. Target selection first computes a
 * score for each candidate without the line-of-sight check. bestIndex then visits candidates from
 * the highest of these bounds down and runs the sight check only while a bound can still beat the
 * leader, which works because the sight step can only lower a score. Station picking uses the same
 * pattern on a grid of points, with a clear view of the target as the costly step. A Squad caches
 * the targets of the owner's other wingmen for one scoring pass.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.IntToDoubleFunction;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Wingman target scoring and stationing. */
public final class WingmanTactics {
    private WingmanTactics() {}

    /**
     * Uses the owner's own position as the guard point.
     */
    static double threat(WingmanEntity self, ServerPlayer owner, LivingEntity e,
            @Nullable LivingEntity current) {
        return threat(self, owner, e, current, owner.position());
    }

    static double threat(WingmanEntity self, ServerPlayer owner, LivingEntity e,
            @Nullable LivingEntity current, Vec3 guard) {
        // Builds a fresh Squad for each call, so the nearby wingmen are queried again whenever the
        // squad check is reached.
        return withSight(self, owner, e,
                threatBeforeSight(self, owner, e, current, guard, new Squad(self, owner)));
    }

    private static double withSight(WingmanEntity self, ServerPlayer owner,
            LivingEntity e, double score) {
        // Excluded targets stay at negative infinity; any other target seen by neither the wingman
        // nor its owner loses 12 points.
        if (score == Double.NEGATIVE_INFINITY) return score;
        if (!self.hasLineOfSight(e) && !owner.hasLineOfSight(e)) score -= 12.0;
        return score;
    }

    /**
     * Collects the current targets of the same owner's other wingmen within 48 blocks, compared by
     * identity.
     */
    private static final class Squad {
        private final WingmanEntity self;
        private final ServerPlayer owner;
        @Nullable private Set<LivingEntity> engaged;

        Squad(WingmanEntity self, ServerPlayer owner) {
            this.self = self;
            this.owner = owner;
        }

        boolean engages(LivingEntity e) {
            // Built on first use only, so a pass that never reaches the squad check skips the
            // entity query.
            if (engaged == null) {
                engaged = Collections.newSetFromMap(new IdentityHashMap<>());
                for (WingmanEntity other : self.level().getEntitiesOfClass(WingmanEntity.class,
                        self.getBoundingBox().inflate(48.0),
                        w -> w != self && owner.getUUID().equals(w.owner()))) {
                    LivingEntity t = other.currentTarget();
                    if (t != null) engaged.add(t);
                }
            }
            return engaged.contains(e);
        }
    }

    /**
     * Hard invariants gate; social bonuses and movement costs decide.
     */
    private static double threatBeforeSight(WingmanEntity self, ServerPlayer owner,
            LivingEntity e, @Nullable LivingEntity current, Vec3 guard, Squad squad) {
        double score = 0.0;
        // All windows count in the owner's ticks: a call lasts 60 ticks and being hit lasts 100.
        int now = owner.tickCount;

        boolean called = e == owner.getLastHurtMob()
                && now - owner.getLastHurtMobTimestamp() < 60;
        boolean attacker = e == owner.getLastHurtByMob()
                && now - owner.getLastHurtByMobTimestamp() < 100;
        boolean hunter = e instanceof Mob mob && mob.getTarget() == owner;
        boolean marked = e == QuantumSynergies.mark(owner);
        // A mark counts as a call but earns 90 instead of 120.
        if (marked) called = true;

        double toOwner = Math.sqrt(e.distanceToSqr(guard));
        // A non-enemy is excluded unless the owner called it, was hit by it, or is targeted by it.
        if (e instanceof Enemy) score += 20.0;
        else if (!called && !attacker && !hunter) return Double.NEGATIVE_INFINITY;

        if (called) score += marked ? 90.0 : 120.0;
        if (attacker) score += 70.0;
        if (hunter) score += 35.0;
        if (hunter && e instanceof RangedAttackMob) score += 18.0;

        boolean fusing = false;
        if (e instanceof Creeper creeper) {
            fusing = creeper.getSwellDir() > 0;
            // Example: a creeper 3 blocks from the guard point scores 25 + (8 - 3) * 9 = 70, or
            // 160 once it is fusing.
            score += 25.0 + Math.max(0.0, 8.0 - toOwner) * 9.0 + (fusing ? 90 : 0);
        }

        Vec3 v = e.getDeltaMovement();
        Vec3 dir = guard.subtract(e.position());
        // Both vectors must be nonzero before they are normalized.
        if (dir.lengthSqr() > 0.0001 && v.horizontalDistanceSqr() > 0.0001) {
            double closing = new Vec3(v.x, 0, v.z).normalize()
                    .dot(new Vec3(dir.x, 0, dir.z).normalize());
            // closing is the cosine between the mob's horizontal velocity and its direction to the
            // guard point, so only a fairly direct approach adds points, up to 12.
            if (closing > 0.3) score += 12.0 * closing;
        }
        // Example: 10 blocks from the guard point and 6 from the wingman costs 18 + 4.2 = 22.2.
        score -= 1.8 * toOwner + 0.7 * e.distanceTo(self);
        // Missing health adds up to 14, so half health adds 7; the max of 1 keeps the division
        // finite.
        score += 14.0F * (1.0F - e.getHealth() / Math.max(1.0F, e.getMaxHealth()));
        // Favours keeping the current target over switching between similar scores.
        if (e == current) score += 22.0;
        // Spreads wingmen across targets; called targets and fusing creepers are exempt, which
        // also spares the squad query for them.
        if (!called && !fusing && squad.engages(e)) score -= 28.0;
        return score;
    }

    /**
     * Runs the same search as Squad.engages without caching and stops at the first wingman already
     * on e.
     */
    static boolean engagedByOther(WingmanEntity self, ServerPlayer owner, LivingEntity e) {
        for (WingmanEntity other : self.level().getEntitiesOfClass(WingmanEntity.class,
                self.getBoundingBox().inflate(48.0),
                w -> w != self && owner.getUUID().equals(w.owner()))) {
            if (other.currentTarget() == e) return true;
        }
        return false;
    }

    /** Scores the volume before querying sight. */
    @Nullable
    static LivingEntity select(WingmanEntity self, ServerPlayer owner, Vec3 around,
            double range, @Nullable LivingEntity current, Predicate<LivingEntity> valid) {
        return select(self, owner, around, range, current, valid, owner.position());
    }

    @Nullable
    static LivingEntity select(WingmanEntity self, ServerPlayer owner, Vec3 around,
            double range, @Nullable LivingEntity current, Predicate<LivingEntity> valid,
            Vec3 guard) {
        Squad squad = new Squad(self, owner);
        var candidates = new ArrayList<LivingEntity>();
        // Candidates are living mobs in a cube of half-width range around the given point that
        // also pass valid.
        for (LivingEntity e : self.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(around, around).inflate(range),
                candidate -> candidate instanceof Mob && candidate.isAlive())) {
            if (valid.test(e)) candidates.add(e);
        }
        int n = candidates.size();
        double[] bounds = new double[n];
        for (int i = 0; i < n; i++) {
            bounds[i] = threatBeforeSight(self, owner, candidates.get(i), current, guard, squad);
        }
        double[] top = new double[1];
        // With a floor of negative infinity, an excluded candidate can never become the first
        // pick, so pick stays -1 and top holds negative infinity when all are excluded.
        int pick = bestIndex(bounds, Double.NEGATIVE_INFINITY,
                idx -> withSight(self, owner, candidates.get(idx), bounds[idx]), top);
        LivingEntity best = pick < 0 ? null : candidates.get(pick);
        double bestScore = top[0];

        // The owner's recently hurt mob is scored even if it lies outside the search box, and it
        // replaces the pick only with a strictly higher score.
        LivingEntity called = owner.getLastHurtMob();
        if (called != null && owner.tickCount - owner.getLastHurtMobTimestamp() < 60
                && valid.test(called)) {
            double s = withSight(self, owner, called,
                    threatBeforeSight(self, owner, called, current, guard, squad));
            if (s > bestScore) best = called;
        }
        return best;
    }

    /** Picks a station around the target; bounds first, then exact scores. */
    static Vec3 station(WingmanEntity self, LivingEntity target, ServerPlayer owner,
            double[] band, @Nullable Vec3 previous) {
        Level level = self.level();
        // Aims at 60 percent of the target's height.
        Vec3 c = target.position().add(0, target.getBbHeight() * 0.6, 0);

        double mid = (band[0] + band[1]) * 0.5;
        // Example: band {6, 12} gives rings at 7, 9 and 11.
        double[] radii = {band[0] + 1.0, mid, band[1] - 1.0};
        double[] heights = {2.5, 4.5, 7.0};
        Vec3 fromOwner = new Vec3(c.x - owner.getX(), 0, c.z - owner.getZ());
        // Unit vector pointing horizontally from the owner toward the target; it is zero when the
        // owner stands right above or below, which cancels the flank term.
        Vec3 flank = fromOwner.lengthSqr() < 0.0001 ? Vec3.ZERO : fromOwner.normalize();

        Vec3[] points = new Vec3[12 * radii.length];
        Vec3[] dirs = new Vec3[points.length];
        double[] hs = new double[points.length];
        int n = 0;
        for (int k = 0; k < 12; k++) {
            // Twelve bearings 30 degrees apart, turned by (id mod 7) * 0.13 radians so wingmen
            // with different ids sample different grids; id 10 gives 0.39.
            double a = k * Math.PI * 2.0 / 12.0 + (self.getId() % 7) * 0.13;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            for (int ri = 0; ri < radii.length; ri++) {
                double r = radii[ri];
                // Rotating the index by ring spreads all three heights around each ring.
                double h = heights[(k + ri) % heights.length];
                points[n] = c.add(dir.scale(r)).add(0, h, 0);
                dirs[n] = dir;
                hs[n] = h;
                n++;
            }
        }

        Vec3 pdir = null;
        if (previous != null) {
            Vec3 p = previous.subtract(c);
            pdir = new Vec3(p.x, 0, p.z);
        }

        // One box around every point and the previous station, so neighbours take two queries
        // instead of one per point; the 3 and 4 inflations match the boxes in stationRest.
        AABB around = new AABB(points[0], points[0]);
        for (int i = 1; i < n; i++) {
            around = around.minmax(new AABB(points[i], points[i]));
        }
        if (previous != null) {
            around = around.minmax(new AABB(previous, previous));
        }
        StationNeighbours near = new StationNeighbours(level.getEntitiesOfClass(
                WingmanEntity.class, around.inflate(3.0), w -> w != self
        ), level.getEntitiesOfClass(Mob.class, around.inflate(4.0),
                m -> m instanceof Enemy && m != target));
        Vec3 look = target.getViewVector(1.0F);
        Vec3 lookFlat = new Vec3(look.x, 0, look.z).normalize();

        double[] bounds = new double[n];
        boolean[] room = new boolean[n];
        for (int i = 0; i < n; i++) {
            room[i] = free(level, points[i]);
            // A blocked point keeps -1e6 as its exact score as well, so it loses to any free point
            // scoring above that.
            bounds[i] = room[i] ? stationRest(0.0, self, owner, c, points[i], flank,
                    dirs[i], hs[i], lookFlat, near) : -1e6;
        }
        double[] top = new double[1];
        int pick = bestIndex(bounds, -1e9, idx -> {
            if (!room[idx]) return bounds[idx];
            // The ray starts 0.2 above the point; a blocked view costs 120, while the bound
            // assumed no cost.
            boolean lit = clear(level, points[idx].add(0, 0.2, 0), c, self);
            return stationRest(lit ? 0.0 : -120.0, self, owner, c, points[idx],
                    flank, dirs[idx], hs[idx], lookFlat, near);
        }, top);
        Vec3 best = pick < 0 ? null : points[pick];
        double bestScore = top[0];

        // Keeps the previous station unless the new best beats it by 8 or more; with a best of 50,
        // a previous score of 43 exceeds 42 and is kept.
        if (previous != null && best != null) {
            // A previous station straight above or below the aim point has no horizontal bearing
            // and scores -1e9; its height is taken relative to the aim point.
            double prevScore = pdir.lengthSqr() < 0.0001 ? -1e9
                    : stationScore(self, level, owner, c, previous, flank,
                    pdir.normalize(), previous.subtract(c).y, lookFlat, near);
            if (prevScore > bestScore - 8.0) return previous;
        }
        // Falls back to 4 blocks above the aim point when no point was picked.
        return best == null ? c.add(0, 4, 0) : best;
    }

    private record StationNeighbours(List<WingmanEntity> squad, List<Mob> hostiles) {}

    private static double stationScore(WingmanEntity self, Level level, ServerPlayer owner,
            Vec3 c, Vec3 p, Vec3 flank, Vec3 dir, double h,
            Vec3 lookFlat, StationNeighbours near) {
        if (!free(level, p)) return -1e6;
        return stationRest(clear(level, p.add(0, 0.2, 0), c, self) ? 0.0 : -120.0,
                self, owner, c, p, flank, dir, h, lookFlat, near);
    }

    /**
     * s enters as the sight term, 0 or -120.
     */
    private static double stationRest(double s, WingmanEntity self, ServerPlayer owner,
            Vec3 c, Vec3 p, Vec3 flank, Vec3 dir, double h, Vec3 lookFlat,
            StationNeighbours near) {

        // Points on the far side of the target from the owner gain up to 22; points on the near
        // side lose up to 22.
        s += 22.0 * dir.dot(flank);
        // Points behind the target's facing gain up to 8.
        s += 8.0 * -lookFlat.dot(dir);
        // Height counts up to 6 blocks: 7.0 adds 13.2 and 2.5 adds 5.5.
        s += Math.min(h, 6.0) * 2.2;
        // The owner's body lying within 1.6 of the line from this point to the target costs 70.
        if (segmentDistance(owner.getBoundingBox().getCenter(), p, c) < 1.6) s -= 70.0;
        // Sitting close to the owner's own sight line to the target costs 35.
        if (segmentDistance(p, owner.getEyePosition(), c) < 1.8) s -= 35.0;
        s -= 0.55 * p.distanceTo(self.position());

        AABB squadBox = new AABB(p, p).inflate(3.0);
        for (WingmanEntity other : near.squad) {
            // Each wingman touching the 3-block box costs 22, and each other hostile touching the
            // 4-block box costs 14.
            if (other.getBoundingBox().intersects(squadBox)) s -= 22.0;
        }
        AABB hostileBox = new AABB(p, p).inflate(4.0);
        for (Mob mob : near.hostiles) {
            if (mob.getBoundingBox().intersects(hostileBox)) s -= 14.0;
        }
        return s;
    }

    /**
     * Returns the index with the highest exact score, visiting indices by falling bound and
     * stopping at the first bound below the current best; this holds only when each bound is at
     * least its exact score. top[0] receives the best score, or the floor with -1 when no index
     * beats it.
     */
    static int bestIndex(double[] bounds, double floor,
            IntToDoubleFunction exact, double[] top) {
        double bestScore = floor;
        int best = -1;
        for (int i : byBound(bounds)) {
            if (bounds[i] < bestScore) break;
            double s = exact.applyAsDouble(i);
            // Visit order follows the bounds, so a tie goes to the lower index to keep the result
            // independent of that order.
            if (s > bestScore || (s == bestScore && best >= 0 && i < best)) {
                bestScore = s;
                best = i;
            }
        }
        top[0] = bestScore;
        return best;
    }

    /**
     * Sorts indices by descending bound, with equal bounds in ascending index order.
     */
    private static int[] byBound(double[] bounds) {
        Integer[] order = new Integer[bounds.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (x, y) -> {
            int c = Double.compare(bounds[y], bounds[x]);
            return c != 0 ? c : Integer.compare(x, y);
        });
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++) result[i] = order[i];
        return result;
    }

    /**
     * A point is free when its block and the block above have no collision shape; unloaded
     * positions count as blocked.
     */
    static boolean free(Level level, Vec3 p) {
        BlockPos feet = BlockPos.containing(p);
        if (!level.isLoaded(feet)) return false;
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty();
    }

    /**
     * True when no block collider stops the ray from a to b; fluids are ignored.
     */
    static boolean clear(Level level, Vec3 a, Vec3 b, WingmanEntity self) {
        return level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, self)).getType() == HitResult.Type.MISS;
    }

    /**
     * Projects the point onto segment a-b, clamped to its ends; for a at the origin, b at (10,0,0)
     * and point (12,1,0), t clamps from 1.2 to 1, giving a distance of about 2.24.
     */
    static double segmentDistance(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 seg = b.subtract(a);
        double len2 = seg.lengthSqr();
        if (len2 < 1.0e-6) return point.distanceTo(a);
        double t = Mth.clamp(point.subtract(a).dot(seg) / len2, 0.0, 1.0);
        return a.add(seg.scale(t)).distanceTo(point);
    }

    @Nullable
    static Mob danger(WingmanEntity self, double radius) {
        Mob best = null;
        // Starting at radius squared drops mobs in the corners of the query box that lie beyond
        // the radius.
        double bestD = radius * radius;
        for (Mob mob : self.level().getEntitiesOfClass(Mob.class, self.getBoundingBox().inflate(radius),
                m -> m instanceof Enemy && m.isAlive() && !self.isAlliedTo(m))) {
            double d = mob.distanceToSqr(self);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    /**
     * Probes straight ahead, then up and forward, then to each side, and nudges the wanted motion
     * toward the first clear probe.
     */
    static Vec3 avoid(WingmanEntity self, Vec3 want) {
        if (want.lengthSqr() < 0.0001) return want;
        Level level = self.level();
        Vec3 from = self.position().add(0, self.getBbHeight() * 0.5, 0);
        Vec3 dir = want.normalize();
        // The probe grows with speed and is capped at 4 blocks; a motion of length 0.2 probes 2.7
        // blocks.
        Vec3 ahead = from.add(dir.scale(Math.min(4.0, 1.5 + want.length() * 6.0)));
        if (clear(level, from, ahead, self)) return want;

        Vec3 up = from.add(0, 2.5, 0).add(dir.scale(2.5));
        if (clear(level, from, up, self)) return want.add(0, 0.35, 0);

        // dir turned 90 degrees in the horizontal plane.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        Vec3 left = from.add(side.scale(2.5)).add(dir.scale(1.5));
        Vec3 right = from.add(side.scale(-2.5)).add(dir.scale(1.5));
        if (clear(level, from, left, self)) return want.add(side.scale(0.35));
        if (clear(level, from, right, self)) return want.add(side.scale(-0.35));
        // With every probe blocked, the motion is halved and lifted; (0.4, 0, 0) becomes (0.2,
        // 0.15, 0).
        return want.add(0, 0.3, 0).scale(0.5);
    }
}
