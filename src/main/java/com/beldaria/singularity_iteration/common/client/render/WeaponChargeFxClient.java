package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.item.tools.WeaponChargeFx;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side cosmetics for a weapon discharge: a spark ring, dust and
 * end-rod particles at the muzzle, a short additive camera-facing flare drawn
 * after particles, and a camera kick when the local player fired. Purely
 * visual; nothing here touches the server.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class WeaponChargeFxClient {
    private WeaponChargeFxClient() {}

    /**
     * The shooter is stored by id, not by reference, so each frame re-resolves it and a flare
     * whose entity has left the level is dropped.
     */
    private record Flash(int entityId, boolean mainHand, int color, float power, long start) {}

    private static final List<Flash> FLASHES = new ArrayList<>();
    private static final long FLASH_NANOS = 90_000_000L; // flare lifetime (90 ms)
    private static final int MAX_FLASHES = 32; // oldest flare is dropped beyond this

    private static float kick;
    private static float kickRoll;
    private static long kickStart;

    public static void play(WeaponChargeFx.Shot shot) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;
        var e = mc.level.getEntity(shot.entityId());
        if (!(e instanceof LivingEntity shooter)) return;

        Vec3 look = shooter.getViewVector(1f);
        Vec3 up = new Vec3(0, 1, 0);
        // When the look vector is nearly vertical, look × up approaches zero and would normalize
        // to NaN, so a fixed X axis is used as the ring's right vector.
        Vec3 right = look.cross(up).lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : look.cross(up).normalize();
        Vec3 upv = right.cross(look).normalize();

        boolean firstPerson = shooter == mc.player && mc.options.getCameraType().isFirstPerson();
        Vec3 muzzle = BeamFx.muzzle(shooter, shot.mainHand(), 1f);
        float p = shot.power();
        int c = shot.color();
        // Unpacks 0xRRGGBB into 0..1 floats for the dust colour; any alpha byte above bit 23 is
        // ignored.
        var rgb = new Vector3f(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f);

        // 1) ring of electric sparks converging on the muzzle — in your own
        //    first person it has half the sparks and a smaller radius
        int ring = (6 + Math.round(18f * p)) / (firstPerson ? 2 : 1);
        double radius = (0.25 + 0.45 * p) * (firstPerson ? 0.6 : 1.0);
        for (int i = 0; i < ring; i++) {
            double a = i * Math.PI * 2 / ring;
            Vec3 off = right.scale(Math.cos(a) * radius).add(upv.scale(Math.sin(a) * radius))
                    .add(look.scale(-0.1 * p));
            Vec3 at = muzzle.add(off);
            // Velocity points back toward the ring's centre, so the sparks converge on the muzzle.
            Vec3 v = off.scale(-0.25);
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, v.x, v.y, v.z);
        }

        // 2) dust-core flash — brief, weapon-hued; the camera-facing star
        //    glow itself is drawn additively in the particle pass below
        for (int i = 0; i < 2 + Math.round(5f * p); i++) {
            mc.level.addParticle(new DustParticleOptions(rgb, 0.6f + 1.2f * p),
                    muzzle.x, muzzle.y, muzzle.z,
                    (mc.level.random.nextDouble() - 0.5) * 0.02,
                    (mc.level.random.nextDouble() - 0.5) * 0.02,
                    (mc.level.random.nextDouble() - 0.5) * 0.02);
        }

        // 3) forward starburst (vanilla rod streaks down the shot line)
        for (int i = 0; i < 3 + Math.round(3f * p); i++) {
            Vec3 v = look.scale(0.3 + 0.4 * mc.level.random.nextDouble());
            mc.level.addParticle(ParticleTypes.END_ROD, muzzle.x, muzzle.y, muzzle.z, v.x, v.y, v.z);
        }

        // 4) queue a flare for the render pass
        if (FcsClientConfig.muzzleFlash()) {
            // Drops the oldest flare so that rapid fire never keeps more than MAX_FLASHES entries,
            // whatever the frame rate.
            if (FLASHES.size() >= MAX_FLASHES) FLASHES.remove(0);
            FLASHES.add(new Flash(shot.entityId(), shot.mainHand(), c, p, System.nanoTime()));
        }

        // 5) camera kick — your own shot pulls the view up, scaled by power
        //    and the recoil setting, with a small random roll
        if (shooter == mc.player) {
            float strength = FcsClientConfig.recoilCamera();
            if (strength > 0f) {
                // Capped at 4 degrees. For example, power 1 and strength 1 gives 0.5 + 1.9 = 2.4.
                kick = Math.min(4.0f, (0.5f + 1.9f * p) * strength);
                kickRoll = (mc.level.random.nextFloat() - 0.5f) * 1.2f * strength * p;
                kickStart = System.nanoTime();
            }
        }
    }

    /** Applies the recoil kick to the camera pitch and roll: fast rise, exponential release, gone after 0.4 s. */
    @SubscribeEvent
    static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // kick == 0 means idle. It is reset only once the 0.4 s window has passed, so a new shot
        // simply overwrites the running kick.
        if (kick <= 0f) return;
        float t = (System.nanoTime() - kickStart) / 1_000_000_000f;
        if (t > 0.4f) { kick = 0f; return; }
        // The envelope is a linear ramp that reaches 1 after 20 ms, multiplied by exp(-t/50 ms).
        // At t = 0.1 s it is about 0.14, and by 0.4 s it is negligible.
        float env = Mth.clamp(t / 0.02f, 0f, 1f) * (float) Math.exp(-t / 0.05f);
        event.setPitch((float) (event.getPitch() - kick * env));
        event.setRoll((float) (event.getRoll() + kickRoll * env));
    }

    /**
     * Draws the queued flares as camera-facing star and glow at the muzzle,
     * after particles, on the shared beam RenderType. Expired flares and
     * flares whose shooter is gone are dropped.
     */
    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (FLASHES.isEmpty()) return;
        var mc = Minecraft.getInstance();
        // Flares reference entity ids in the old level, so they are discarded when no level is
        // loaded.
        if (mc.level == null) { FLASHES.clear(); return; }

        long now = System.nanoTime();
        // Uses the partial tick so the flare follows the interpolated muzzle instead of snapping
        // per tick.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        var left = new Vector3f(event.getCamera().getLeftVector());
        var upv = new Vector3f(event.getCamera().getUpVector());
        var buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = null;
        Matrix4f m = event.getPoseStack().last().pose();

        float scale = FcsClientConfig.flashScale();
        var it = FLASHES.iterator();
        while (it.hasNext()) {
            var f = it.next();
            // t runs from 0 to 1 over the 90 ms lifetime, and the flare is removed once t reaches
            // 1.
            float t = (now - f.start) / (float) FLASH_NANOS;
            if (t >= 1f || !(mc.level.getEntity(f.entityId) instanceof LivingEntity shooter)) {
                it.remove();
                continue;
            }
            // Positions are made camera-relative because the pose matrix here carries only the
            // view rotation.
            Vec3 at = BeamFx.muzzle(shooter, f.mainHand, partial).subtract(cam);
            boolean own = shooter == mc.player && mc.options.getCameraType().isFirstPerson();
            float size = (0.10f + 0.16f * f.power) * (own ? 0.75f : 1f) * (1f + 0.35f * t);
            float a = (1f - t) * (1f - t) * scale;      // quadratic fade
            int r = (f.color >> 16) & 255, g = (f.color >> 8) & 255, b = f.color & 255;

            // The buffer is fetched lazily, so a frame in which every flare expires neither opens
            // nor ends a batch.
            if (vc == null) vc = buffers.getBuffer(SiRenderTypes.ENERGY_BEAM);
            // Derived from the entity id and start time only, so the angle stays fixed over a
            // flare's life rather than jittering per frame.
            float spin = f.entityId * 0.7f + (f.start % 1000) * 0.0063f; // deterministic rotation per shot
            // 1) the star — four tapered blades
            star(vc, m, at, left, upv, size * 1.9f, spin, r, g, b, (int) (170f * a));
            // 2) colour bloom — soft halo
            glow(vc, m, at, left, upv, size, r, g, b, (int) (150f * a));
            // 3) white-hot core — small and bright
            glow(vc, m, at, left, upv, size * 0.42f, 255, 250, 240, (int) (255f * a));
        }
        // Flushes immediately so the additive flares are drawn in this AFTER_PARTICLES stage and
        // not in a later batch.
        if (vc != null) buffers.endBatch(SiRenderTypes.ENERGY_BEAM);
    }

    /**
     * Radial-fade disc of 12 segments around c in the camera plane: full
     * alpha at the centre, transparent at the rim. Skipped when nearly invisible.
     */
    private static void glow(VertexConsumer vc, Matrix4f m, Vec3 c, Vector3f l, Vector3f u,
                             float w, int r, int g, int b, int a) {
        // An alpha of 2 or less would add almost nothing, so those vertices are skipped.
        if (a <= 2) return;
        final int n = 12;
        for (int i = 0; i < n; i++) {
            float a0 = i * Mth.TWO_PI / n;
            float a1 = (i + 1) * Mth.TWO_PI / n;
            float c0 = Mth.cos(a0) * w, s0 = Mth.sin(a0) * w;
            float c1 = Mth.cos(a1) * w, s1 = Mth.sin(a1) * w;
            // Each segment is emitted as a quad whose first and last vertices are both the centre,
            // making a triangle fan out of quads.
            vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(r, g, b, a);
            vc.addVertex(m, (float) c.x + l.x * c0 + u.x * s0,
                    (float) c.y + l.y * c0 + u.y * s0, (float) c.z + l.z * c0 + u.z * s0).setColor(r, g, b, 0);
            vc.addVertex(m, (float) c.x + l.x * c1 + u.x * s1,
                    (float) c.y + l.y * c1 + u.y * s1, (float) c.z + l.z * c1 + u.z * s1).setColor(r, g, b, 0);
            vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(r, g, b, a);
        }
    }

    /** A 4-blade starburst at `c` in the camera plane, rotated by `spin`.
     *  `len` is the blade length; blades taper from a narrow base to a
     *  transparent tip. Skipped when nearly invisible. */
    private static void star(VertexConsumer vc, Matrix4f m, Vec3 c, Vector3f l, Vector3f u,
                             float len, float spin, int r, int g, int b, int a) {
        // An alpha of 2 or less would add almost nothing, so those vertices are skipped.
        if (a <= 2) return;
        for (int i = 0; i < 4; i++) {
            float ang = spin + i * Mth.HALF_PI;
            float dx = Mth.cos(ang), dy = Mth.sin(ang);
            // The base half-width is perpendicular to the blade direction, at 9 % of its length.
            float px = -dy * len * 0.09f, py = dx * len * 0.09f; // tiny base-width
            float tx = dx * len, ty = dy * len;
            vc.addVertex(m, (float) c.x + l.x * px + u.x * py,
                    (float) c.y + l.y * px + u.y * py, (float) c.z + l.z * px + u.z * py).setColor(r, g, b, a);
            vc.addVertex(m, (float) c.x - l.x * px - u.x * py,
                    (float) c.y - l.y * px - u.y * py, (float) c.z - l.z * px - u.z * py).setColor(r, g, b, a);
            vc.addVertex(m, (float) c.x + l.x * tx + u.x * ty,
                    (float) c.y + l.y * tx + u.y * ty, (float) c.z + l.z * tx + u.z * ty).setColor(r, g, b, 0);
            // The tip vertex is repeated so that each blade fills a quad as a triangle.
            vc.addVertex(m, (float) c.x + l.x * tx + u.x * ty,
                    (float) c.y + l.y * tx + u.y * ty, (float) c.z + l.z * tx + u.z * ty).setColor(r, g, b, 0);
        }
    }
}
