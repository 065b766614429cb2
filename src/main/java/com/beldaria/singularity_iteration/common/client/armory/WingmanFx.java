/*
 * Scans for wingman entities near the local player on each client tick and draws their glow
 * effects at a level render stage. `tick` looks for wingmen within 96 blocks and keys them by
 * entity id in the static `STATES` map. For each one it compares the shot counter, boost counter
 * and locked target with the stored values, stamps the tick of any change, spawns particles, and
 * smooths the change in velocity into an acceleration estimate. `render` walks the same map and
 * resolves each id back to a live wingman. It turns the tick stamps into ages, measured against
 * `ticks` plus the partial tick, to fade lock beams, muzzle flashes, boost plumes, engine cones
 * and melee arcs into one `FIELD_GLOW` buffer, which it flushes at the end. `render` draws nothing
 * until `tick` has filled the map.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.ArmoryRegistry;
import com.beldaria.singularity_iteration.common.armory.SlashBladeCombat;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanPose;
import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.nano.ThrusterFx;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Wingman combat FX: 3D world-space effects, camera-aware via the client view,
 * drawn with the emissive glow buffer. Each wingman keeps a small client-side
 * state: shot/boost counters (count advanced → a shot/boost just happened this
 * tick → spawn a particle burst), lock-on edges, and an exponentially-smoothed
 * acceleration vector that drives engine-plume direction.
 *
 * Transient visuals expire by timestamp; state entries for wingmen no longer
 * seen are dropped after 40 ticks.
 */
public final class WingmanFx {
    private WingmanFx() {}

    /** Per-wingman client tracking for edge-detected effects. */
    private static final class State {
        /**
         * `MIN_VALUE` marks "no count observed yet". On the first tick a wingman is seen, its
         * counters are only recorded, so a wingman entering range with a non-zero count does not
         * flash at once.
         */
        int shots = Integer.MIN_VALUE;
        int boosts = Integer.MIN_VALUE;
        /**
         * -1 means no lock. `render` only treats ids >= 0 as a lock.
         */
        int target = -1;
        /**
         * A stamp of -1000 makes every age at least 1000, because `ticks` starts at 0. That is far
         * past the 14, 4 and 9 tick fade windows, so nothing draws before a real event.
         */
        int lockTick = -1000;
        int shotTick = -1000;
        int boostTick = -1000;
        Vec3 boostDir = Vec3.ZERO;
        Vec3 prevVel = Vec3.ZERO;
        Vec3 accel = Vec3.ZERO;
        /**
         * Value of `ticks` on the last scan that found this wingman in range. Eviction is based on
         * it.
         */
        int seen;
    }

    /**
     * Entries are created only in `tick`. `render` only reads them, and skips ids that no longer
     * resolve to a live wingman.
     */
    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();
    /**
     * This counter is not reset when the map is cleared, so stamps stay comparable across the
     * clear.
     */
    private static int ticks;

    /** Client tick: detect shot/boost edges and spawn particle bursts. */
    public static void tick(Minecraft mc) {
        // With no level or player, the whole map is dropped, so ids from a previous world are
        // never matched to entities in the next one.
        if (mc.level == null || mc.player == null) {
            STATES.clear();
            return;
        }
        // The counter advances even when the effect is disabled. The early return below also skips
        // eviction, and `render` draws nothing in that state.
        ticks++;
        if (!FcsClientConfig.wingmanFx()) return;
        for (WingmanEntity w : mc.level.getEntitiesOfClass(WingmanEntity.class,
                mc.player.getBoundingBox().inflate(96.0))) {
            State s = STATES.computeIfAbsent(w.getId(), k -> new State());
            s.seen = ticks;
            // Any change in the count fires, not only an increase. Several shots between two ticks
            // produce a single six-spark burst.
            if (s.shots != Integer.MIN_VALUE && w.shotCount() != s.shots) {
                s.shotTick = ticks;
                // A partial tick of 1.0 uses the wingman's current-tick pose for the spark origin.
                Vec3 muzzle = muzzle(w, 1.0F);
                Vec3 look = w.getViewVector(1.0F);
                for (int i = 0; i < 6; i++) {
                    mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, muzzle.x, muzzle.y, muzzle.z,
                            look.x * 0.3 + w.getRandom().nextGaussian() * 0.06,
                            look.y * 0.3 + w.getRandom().nextGaussian() * 0.06,
                            look.z * 0.3 + w.getRandom().nextGaussian() * 0.06);
                }
            }
            if (s.boosts != Integer.MIN_VALUE && w.boostCount() != s.boosts) {
                s.boostTick = ticks;
                Vec3 v = w.getDeltaMovement();
                // Below a squared speed of 1e-4 (0.01 blocks per tick), the boost direction falls
                // back to the reversed view vector. The particles are pushed along the negated
                // boost direction.
                s.boostDir = v.lengthSqr() > 1.0E-4 ? v.normalize() : w.getViewVector(1.0F).scale(-1);
                for (int i = 0; i < 10; i++) {
                    mc.level.addParticle(ArmoryRegistry.THRUST.get(), w.getX(), w.getY() + 0.9, w.getZ(),
                            -s.boostDir.x * 0.5 + w.getRandom().nextGaussian() * 0.08,
                            -s.boostDir.y * 0.5 + w.getRandom().nextGaussian() * 0.08,
                            -s.boostDir.z * 0.5 + w.getRandom().nextGaussian() * 0.08);
                }
            }
            // `lockTick` is only restamped when the new target is non-negative. Switching straight
            // from one target to another restarts the acquisition animation; dropping to -1 does
            // not.
            if (w.lockedTargetId() != s.target) {
                s.target = w.lockedTargetId();
                if (s.target >= 0) s.lockTick = ticks;
            }
            s.shots = w.shotCount();
            s.boosts = w.boostCount();
            Vec3 v = w.getDeltaMovement();
            // Exponential smoothing: accel = 0.6·old + 0.4·Δv. A one-off Δv of 0.1 gives 0.04,
            // then 0.024, then 0.0144, which falls under the 0.015 plume threshold on the third
            // tick. `prevVel` starts at zero, so a wingman's first tick counts its existing speed
            // as acceleration.
            s.accel = s.accel.scale(0.6).add(v.subtract(s.prevVel).scale(0.4));
            s.prevVel = v;
        }
        // Entries not seen for more than 40 ticks are removed. Until then, dead or despawned ids
        // stay in the map and `render` skips them.
        STATES.int2ObjectEntrySet().removeIf(e -> ticks - e.getValue().seen > 40);
    }

    /** World-space muzzle point, offset to the gun arm. */
    static Vec3 muzzle(WingmanEntity w, float pt) {
        Vec3 look = w.getViewVector(pt);
        // Body yaw, interpolated from the previous to the current value, places the gun arm
        // sideways. The look vector gives the forward offset.
        double yaw = Math.toRadians(net.minecraft.util.Mth.lerp(pt, w.yBodyRotO, w.yBodyRot));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        // The muzzle sits 1.30 up from the feet, 0.36 along the right vector and 0.85 along the
        // look direction.
        return w.getPosition(pt).add(0, 1.30, 0).add(right.scale(0.36)).add(look.scale(0.85));
    }

    /** Mode colour (RGB) shared by the link line and marker rings. */
    static float[] modeColour(WingmanMode m) {
        // The switch covers every mode with no default. Each call returns a new array.
        return switch (m) {
            case OFFENSIVE -> new float[]{1.0F, 0.32F, 0.22F};
            case DISPERSAL -> new float[]{1.0F, 0.70F, 0.20F};
            case ESCORT -> new float[]{0.30F, 0.90F, 1.00F};
            case FULTON -> new float[]{0.40F, 1.00F, 0.50F};
        };
    }

    /** Stage hook: draw every active effect for the frame. */
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The early return comes before `pushPose`, so the push and pop stay balanced.
        if (mc.level == null || STATES.isEmpty() || !FcsClientConfig.wingmanFx()) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Fractional tick time, so every age below changes smoothly between client ticks.
        float now = ticks + pt;
        Vec3 cam = event.getCamera().getPosition();
        Vector3f left = event.getCamera().getLeftVector();
        Vector3f up = event.getCamera().getUpVector();
        float flash = FcsClientConfig.flashScale();

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(SiRenderTypes.FIELD_GLOW);
        pose.pushPose();
        // Shifting by the negated camera position lets every effect take plain world coordinates.
        // `popPose` at the end undoes this.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        for (var entry : STATES.int2ObjectEntrySet()) {
            Entity e = mc.level.getEntity(entry.getIntKey());
            // A tracked id may have been removed from the level since the last tick.
            if (!(e instanceof WingmanEntity w) || !w.isAlive()) continue;
            State s = entry.getValue();
            float[] col = modeColour(w.mode());
            Vec3 pos = w.getPosition(pt);

            // ── Lock-on: beam → target + target reticle.
            Entity t = s.target >= 0 ? mc.level.getEntity(s.target) : null;
            // Lock visuals need a living target that is still alive. Any other entity type under
            // the locked id draws nothing.
            if (t instanceof LivingEntity target && target.isAlive()) {
                float lockAge = now - s.lockTick;
                Vec3 eye = pos.add(0, 1.55, 0);
                Vec3 tc = target.getPosition(pt).add(0, target.getBbHeight() * 0.55, 0);
                // For the first 14 ticks the beam fades linearly, so at age 7 the alpha is
                // 0.5·flash. Over the first 10 ticks the ring rises from the feet to the top of
                // the bounding box (k = age/10, clamped).
                if (lockAge < 14) {
                    float a = (1.0F - lockAge / 14F) * flash;
                    FxDraw.beam(vc, m, eye, tc, cam, 0.035F, col[0], col[1], col[2], 0.9F * a, 0.9F * a);
                    float k = Mth.clamp(lockAge / 10F, 0, 1);
                    Vec3 ringAt = target.getPosition(pt).add(0, target.getBbHeight() * k, 0);
                    FxDraw.ring(vc, m, ringAt, new Vec3(0, 1, 0), target.getBbWidth() * 0.75F, 0.12F,
                            col[0], col[1], col[2], 0.9F * a, 28);
                } else {
                    FxDraw.line(vc, m, eye, tc, cam, 0.012F, col[0], col[1], col[2], 0.14F);
                    // After acquisition a dot travels from eye to target. It restarts every 1/0.06
                    // ≈ 16.7 ticks of fractional time.
                    float u = (now * 0.06F) % 1.0F;
                    Vec3 dot = eye.add(tc.subtract(eye).scale(u));
                    FxDraw.disc(vc, m, dot, tc.subtract(eye), 0.08F, col[0], col[1], col[2], 0.5F, 8);
                }
                // The marker is drawn in both phases, and its own animation depends on `lockAge`.
                marker(vc, m, target, tc, cam, left, up, col, lockAge, now, pt);
            }

            // ── Shot flash: muzzle star + forward cone.
            float shotAge = now - s.shotTick;
            // The flash lasts 4 ticks. At age 1 the alpha factor is 0.75·flash.
            if (shotAge < 4) {
                float a = (1.0F - shotAge / 4F) * flash;
                Vec3 mz = muzzle(w, pt);
                Vec3 look = w.getViewVector(pt);
                FxDraw.star(vc, m, mz, left, up, 0.55F, 1.0F, 0.86F, 0.55F, 0.9F * a);
                FxDraw.cone(vc, m, mz, look, 0.7F, 0.12F, 1.0F, 0.75F, 0.35F, 0.8F * a, 10);
            }

            // ── Boost: twin shaped-flame plumes + expanding shockwave ring.
            float boostAge = now - s.boostTick;
            boolean thrusterFx = FcsClientConfig.thrusterFx();
            // Unlike the lock and shot effects, the boost fade is not multiplied by the flash
            // scale.
            if (boostAge < 9) {
                float a = 1.0F - boostAge / 9F;
                // `back` is the exhaust direction. The shockwave ring's centre moves back by 0.5 +
                // 0.12·age and its radius grows as 0.25 + 0.17·age, reaching about 1.78 at age 9.
                Vec3 back = s.boostDir.scale(-1);
                // Twin exhaust: two shaped multi-node plumes flaring on the flank axis.
                for (int side = -1; side <= 1; side += 2) {
                    // `side` takes only -1 and +1, giving two nozzles offset 0.18 either way along
                    // `FxDraw.perp` of the boost direction.
                    Vec3 sideV = FxDraw.perp(s.boostDir).scale(0.18 * side);
                    Vec3 nozzle = pos.add(0, 0.95, 0).add(sideV);
                    // Plume length shrinks from 1.9 at the boost to 0.3 as `a` reaches 0.
                    float len = 1.6F * a + 0.3F;
                    // Hot core cone (drawn even without thruster FX).
                    FxDraw.cone(vc, m, nozzle, back, len, 0.16F, 0.5F, 0.85F, 1.0F, 0.85F * a, 10);
                    // The shell and jet need thruster FX enabled. The jet seed is 8·id+5+side,
                    // that is 8·id+4 or 8·id+6.
                    if (thrusterFx) {
                        // Flame shell: cone nodes shrinking / fading downstream.
                        for (int i = 0; i < 3; i++) {
                            // Nodes sit at 30%, 52% and 74% of the length. Their alpha steps 0.8a,
                            // 0.6a, 0.4a and their radius 0.07, 0.058, 0.046.
                            Vec3 node = nozzle.add(back.scale(len * (0.30 + 0.22 * i)));
                            float na = 0.8F * a * (1.0F - i * 0.25F);
                            FxDraw.cone(vc, m, node, back, 0.12F, 0.07F - i * 0.012F,
                                    1.0F, 0.95F, 1.0F, na, 8);
                            // Inward waist so the silhouette crosses over (flame shape).
                            FxDraw.cone(vc, m, node, s.boostDir, 0.12F, 0.07F - i * 0.012F,
                                    1.0F, 0.95F, 1.0F, na, 8);
                        }
                        // Shaped thruster jet along the plume, seeded per entity and side.
                        com.beldaria.singularity_iteration.common.client.suit.nano.ThrusterFx.jet(
                                w.getId() * 8L + 5 + side, nozzle, nozzle.add(back.scale(len)), a);
                    }
                }
                // Shockwave ring expanding from the boost origin.
                FxDraw.ring(vc, m, pos.add(0, 0.95, 0).add(back.scale(0.5 + boostAge * 0.12)),
                        s.boostDir, 0.25F + boostAge * 0.17F, 0.2F, 0.65F, 0.9F, 1.0F, 0.7F * a, 32);
            }

            // ── Hover / flight thrusters: nozzles at the feet, flaring with
            //    airspeed; each jet is seeded per entity and side.
            if (thrusterFx) {
                Vec3 v = w.getDeltaMovement();
                // Thrust has a floor of 0.3 and a cap of 1, and upward speed adds extra. Hovering
                // still gives 0.3, so jet strength is 0.18; a horizontal speed of 0.5 gives 0.9.
                float thrust = (float) Math.min(1D, 0.3 + v.length() * 1.2 + Math.max(0, v.y) * 1.5);
                double yaw = Math.toRadians(net.minecraft.util.Mth.lerp(pt, w.yBodyRotO, w.yBodyRot));
                Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
                for (int side = -1; side <= 1; side += 2) {
                    // Boot nozzles sit 0.13 either side along the body-right axis and 0.05 above
                    // the feet.
                    Vec3 boot = pos.add(right.scale(0.13 * side)).add(0, 0.05, 0);
                    // The jet trails against horizontal velocity (×1.5) and downward by 0.55 plus
                    // any upward speed. Seeds 8·id+1 and 8·id+3 differ from the boost seeds above.
                    com.beldaria.singularity_iteration.common.client.suit.nano.ThrusterFx.jet(
                            w.getId() * 8L + 2L + side, boot,
                            boot.add(-v.x * 1.5, -0.55 - Math.max(0, v.y), -v.z * 1.5), thrust * 0.6F);
                }
            }

            // ── Engine plumes: four cones pointing against the smoothed acceleration.
            double acc = s.accel.length();
            // Alpha is acc·9 capped at 1, so it is full from about 0.111 upward. Cone length runs
            // from 0.18 to 0.63.
            if (acc > 0.015) {
                Vec3 jet = s.accel.normalize().scale(-1);
                float a = (float) Math.min(1, acc * 9.0);
                double yaw = Math.toRadians(net.minecraft.util.Mth.lerp(pt, w.yBodyRotO, w.yBodyRot));
                Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
                // Two upper ports sit at ±0.36 and height 1.38, and two lower ports at ±0.20 and
                // height 0.78, all on the body-right axis.
                Vec3[] ports = {
                        pos.add(right.scale(0.36)).add(0, 1.38, 0), pos.add(right.scale(-0.36)).add(0, 1.38, 0),
                        pos.add(right.scale(0.20)).add(0, 0.78, 0), pos.add(right.scale(-0.20)).add(0, 0.78, 0)};
                for (Vec3 p : ports) {
                    FxDraw.cone(vc, m, p, jet, 0.18F + 0.45F * a, 0.05F, 0.6F, 0.9F, 1.0F, 0.75F * a, 8);
                }
            }

            // ── Melee: additive hot-edge attack arc while swinging (melee only).
            float swing = w.getAttackAnim(pt);
            // The 0.02 cutoff skips the near-zero end of the swing animation. Wingmen holding a
            // ranged item get no arc.
            if (swing > 0.02F && !isRanged(w)) {
                slashArc(vc, m, w, pos, swing, pt);
            }
        }

        // One flush after all wingmen writes every effect queued on `FIELD_GLOW` this frame.
        buffers.endBatch(SiRenderTypes.FIELD_GLOW);
        pose.popPose();
    }

    private static boolean isRanged(WingmanEntity w) {
        return com.beldaria.singularity_iteration.common.armory.WingmanPose.ranged(w.getMainHandItem());
    }

    /** Lock marker: a rotating bracket triad around the target, a small diamond
     *  floating overhead, and a ground ring with counter-rotating tick spokes.
     *  Line widths are constant (never bb-scaled). */
    private static void marker(VertexConsumer vc, Matrix4f m, LivingEntity target, Vec3 tc, Vec3 cam,
                               org.joml.Vector3f left, org.joml.Vector3f upV, float[] col, float lockAge,
                               float now, float pt) {
        // The marker scales with the larger bounding-box dimension. A 0.6×1.8 target gives
        // 1.8·0.62 + 0.25 ≈ 1.37.
        float size = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.62F + 0.25F;
        // Brackets start at 2.2× size and pull in to 1× over the first 6 ticks.
        float snap = lockAge < 6F ? 1.0F + (1F - lockAge / 6F) * 1.2F : 1.0F; // acquisition pop-in
        // Alpha ramps from 0.4 to 1.0 over 6 ticks, then pulses between 0.4 and 0.7.
        float alpha = lockAge < 6F ? 0.4F + 0.6F * (lockAge / 6F) : 0.55F + 0.15F * Mth.sin(now * 0.3F);
        // The camera's left and up vectors keep the triad and diamond in the screen plane, facing
        // the viewer.
        Vec3 l = new Vec3(left.x(), left.y(), left.z());
        Vec3 u = new Vec3(upV.x(), upV.y(), upV.z());
        // At 0.04 radians per tick, one full turn takes about 157 ticks.
        float spin = now * 0.04F;

        // Bracket triad: three chevrons spaced 120° apart, rotating together.
        for (int i = 0; i < 3; i++) {
            double a = spin + i * Math.PI * 2 / 3;
            Vec3 radial = l.scale(Math.cos(a)).add(u.scale(Math.sin(a)));
            Vec3 tangent = l.scale(-Math.sin(a)).add(u.scale(Math.cos(a)));
            // Each chevron tip sits on the spun radius. Its two arms run 0.32·size back toward the
            // centre and ±0.18·size sideways, so the tip points outward.
            Vec3 corner = tc.add(radial.scale(size * snap));
            Vec3 arm1 = corner.subtract(radial.scale(size * 0.32)).add(tangent.scale(size * 0.18));
            Vec3 arm2 = corner.subtract(radial.scale(size * 0.32)).subtract(tangent.scale(size * 0.18));
            FxDraw.line(vc, m, corner, arm1, cam, 0.030F, col[0], col[1], col[2], alpha);
            FxDraw.line(vc, m, corner, arm2, cam, 0.030F, col[0], col[1], col[2], alpha);
        }

        // Diamond floating overhead (billboarded, slow bob).
        Vec3 top = target.getPosition(pt).add(0, target.getBbHeight() + 0.45 + 0.08 * Mth.sin(now * 0.2F), 0);
        float d = 0.13F;
        Vec3 n = top.add(u.scale(d)), s = top.subtract(u.scale(d));
        // The horizontal half-width is 0.7 of the vertical one, giving a taller-than-wide diamond.
        Vec3 e = top.add(l.scale(d * 0.7)), w = top.subtract(l.scale(d * 0.7));
        FxDraw.line(vc, m, n, e, cam, 0.025F, col[0], col[1], col[2], alpha);
        FxDraw.line(vc, m, e, s, cam, 0.025F, col[0], col[1], col[2], alpha);
        FxDraw.line(vc, m, s, w, cam, 0.025F, col[0], col[1], col[2], alpha);
        FxDraw.line(vc, m, w, n, cam, 0.025F, col[0], col[1], col[2], alpha);

        // Ground tactical ring + counter-rotating tick spokes just outside it.
        Vec3 foot = target.getPosition(pt).add(0, 0.04, 0);
        // The ground ring sits just outside the target's footprint.
        float rr = target.getBbWidth() * 0.85F + 0.2F;
        FxDraw.ring(vc, m, foot, new Vec3(0, 1, 0), rr, 0.06F, col[0], col[1], col[2], alpha * 0.8F, 36);
        for (int i = 0; i < 6; i++) {
            // The spokes turn the other way at 1.5× the bracket speed, 60° apart. Each runs from
            // rr+0.05 to rr+0.30.
            double a = -spin * 1.5 + i * Math.PI / 3;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            FxDraw.line(vc, m, foot.add(dir.scale(rr + 0.05)), foot.add(dir.scale(rr + 0.30)), cam,
                    0.030F, col[0], col[1], col[2], alpha);
        }
    }

    /** Partial hot-edge crescent that grows as the swing winds up.
     *  Blade weapons, as reported by
     *  {@link com.beldaria.singularity_iteration.common.armory.SlashBladeCombat}, get a
     *  tinted arc; every other weapon keeps the neutral pale arc. */
    private static void slashArc(VertexConsumer vc, Matrix4f m, WingmanEntity w, Vec3 pos, float swing, float pt) {
        double yaw = Math.toRadians(net.minecraft.util.Mth.lerp(pt, w.yBodyRotO, w.yBodyRot));
        // `fwd` uses the (-sin, 0, cos) forward convention for body yaw, and `right` is
        // perpendicular to it in the horizontal plane.
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        Vec3 centre = pos.add(0, 1.15, 0);
        boolean blade = com.beldaria.singularity_iteration.common.armory.SlashBladeCombat.isBlade(w.getMainHandItem());
        // Blade weapons get a warm tint (r 1.0, g 0.75); all others get a pale cyan (r 0.85, g
        // 0.95).
        float r = blade ? 1.0F : 0.85F;
        float g = blade ? 0.75F : 0.95F;
        float b = 1.0F;
        // 18 segments across 160°, about 8.9° each.
        int seg = 18;
        float head = swing; // 0..1 swing progress
        for (int i = 0; i < seg; i++) {
            float k0 = (float) i / seg, k1 = (i + 1F) / seg;
            // Only segments that end at or before the swing progress are emitted. A swing of 0.5
            // draws 9 segments.
            if (k1 > head) break;
            // Points more than 1/2.2 ≈ 0.45 behind the head fade to zero. With the head at 0.5,
            // the start of the arc (k0 = 0) is already invisible.
            float fade0 = Mth.clamp(1F - (head - k0) * 2.2F, 0, 1);
            float fade1 = Mth.clamp(1F - (head - k1) * 2.2F, 0, 1);
            // Horizontal arc from -80° to +80° around the forward axis, with a gentle droop.
            double a0 = Math.toRadians(-80 + 160 * k0), a1 = Math.toRadians(-80 + 160 * k1);
            // The droop term lowers the right-hand end and raises the left-hand end, tilting the
            // crescent.
            Vec3 d0 = fwd.scale(Math.cos(a0)).add(right.scale(Math.sin(a0))).add(0, -0.35 * Math.sin(a0), 0);
            Vec3 d1 = fwd.scale(Math.cos(a1)).add(right.scale(Math.sin(a1))).add(0, -0.35 * Math.sin(a1), 0);
            // The band spans 0.7 to 1.9 blocks out from a point 1.15 above the feet.
            Vec3 in0 = centre.add(d0.scale(0.7)), out0 = centre.add(d0.scale(1.9));
            Vec3 in1 = centre.add(d1.scale(0.7)), out1 = centre.add(d1.scale(1.9));
            // Transparent inner edge (alpha 0) → visible outer edge (alpha 0.85).
            FxDraw.vertex(vc, m, in0, r, g, b, 0.0F);
            FxDraw.vertex(vc, m, out0, r, g, b, 0.85F * fade0);
            FxDraw.vertex(vc, m, out1, r, g, b, 0.85F * fade1);
            FxDraw.vertex(vc, m, in1, r, g, b, 0.0F);
        }
    }
}
