package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_plasma_bullet;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_plasma_launcher;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Plasma bolt head: a short (9-block) plasma lance towed from the muzzle.
 *  - Helical energy strands + expanding rings along the shot.
 *  - Bolt first fills the gap from the muzzle, then streams along the shot's flight line.
 */
public class mio_icif_PlasmaBullet extends EntityRenderer<mio_icif_plasma_bullet> {
    public static final ResourceLocation BEAM_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/entity/beam.png");

    private static final float TRAIL = 9.0F;        // end-to-end plasma lance length
    private static final float TRACER_TICKS = 1.25F;            // muzzle anchors released by this age

    private static final int CORE = 0xB45CFF;    // energy-weapon bloom accent
    private static final int SHEATH = 0x4A6BFF;  // blue plasma field envelope
    private static final int STRAND = 0x7FE9FF;  // helical strand colour

    public mio_icif_PlasmaBullet(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(mio_icif_plasma_bullet entity,
                       float entityYaw,
                       float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {
        Vec3 v = entity.getDeltaMovement();
        double speed = v.length();
        // A near-zero velocity gives no usable flight direction, and the normalising scale below
        // would divide by almost nothing, so nothing is drawn.
        if (speed < 1.0E-4D) return;

        Vec3 dir = v.scale(1.0D / speed);
        float age = entity.tickCount + partialTicks;

        // Streaming tail: actual flight distance along the shot path (or speed * age when no
        // origin is known), capped at one lance-length behind the head.
        Vec3 now = entity.getPosition(partialTicks);
        Vec3 spawn = entity.origin();
        // An origin at exactly zero is treated as unknown, so speed times age is used instead.
        // Otherwise the distance from origin to head is projected onto the flight direction, so
        // sideways offsets don't lengthen the tail.
        double flown = spawn.lengthSqr() > 0.0D ? now.subtract(spawn).dot(dir) : speed * age;
        // The tail stays between 0.4 and one lance length. For example, speed 3 at age 2 gives 6
        // blocks, while age 5 would give 15, capped to 9.
        float trail = (float) Mth.clamp(flown, 0.4D, TRAIL);

        // Head at the bullet (camera-relative); tail streams rearward along the flight line,
        // anchored to the shooter's muzzle during the tracer window.
        Vec3 head = Vec3.ZERO;
        Vec3 tail = tail(entity, dir, trail, age, partialTicks);
        if (tail == null) return;

        Vec3 toCam = com.beldaria.singularity_iteration.common.client.render.BeamFx.toCamera(entity, entityRenderDispatcher.camera.getPosition(), partialTicks);
        // With a flash scale of 0, brightness falls to 0.6 rather than vanishing.
        float b = 0.6F + 0.4F * FcsClientConfig.flashScale();
        // Adding the entity id shifts the phase, so bolts fired together don't pulse in step.
        float pulse = 0.85F + 0.15F * Mth.sin(age * 3.1F + entity.getId());

        Matrix4f m = poseStack.last().pose();
        VertexConsumer vc = buffer.getBuffer(SiRenderTypes.ENERGY_BEAM);
        // Same geometric laser language as the mounted beam (BeamFx): an outer sheath and a core,
        // both pulsing with flight age.
        com.beldaria.singularity_iteration.common.client.render.BeamFx.bolt(vc, m, head, tail, toCam, SHEATH, 0.060F * pulse, 0.45F * b);
        com.beldaria.singularity_iteration.common.client.render.BeamFx.bolt(vc, m, head, tail, toCam, CORE, 0.034F * pulse, 1.0F * b);
        Vec3 axis = tail.subtract(head);
        double len = axis.length();
        if (len > 0.001D) {
            Vec3 back = axis.scale(1.0D / len);          // head -> tail direction
            Vec3 u = perp(back);
            Vec3 wv = back.cross(u).normalize();
            strands(vc, m, head, back, u, wv, len, age, toCam, b);
            rings(vc, m, head, back, u, wv, len, age, b);
        }

        // The warhead gets a white-hot flare: a soft bloom disc + cross spikes at the tip.
        flare(vc, m, head, toCam, 0.55F + 0.2F * pulse, b);

        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * The trail end: while tracers are enabled and the bolt is younger than {@link #TRACER_TICKS},
     * the tail is anchored at the shooter's muzzle and moves towards the natural trail by
     * {@code (age / TRACER_TICKS) ^ 2}; otherwise it is the plain flight trail.
     * null = nothing this frame.
     */
    @Nullable
    private static Vec3 tail(mio_icif_plasma_bullet bolt, Vec3 dir, float len, float age,
                             float partialTicks) {
        // The natural tail is the trail length directly behind the head, measured against the
        // flight direction.
        Vec3 natural = dir.scale(-len);
        if (!FcsClientConfig.beamTracers()
                || age >= TRACER_TICKS
                || !(bolt.getOwner() instanceof LivingEntity livingOwner)) return natural;

        // This is true unless only the off hand holds a launcher, so the main-hand muzzle is the
        // default when neither hand holds one.
        boolean mainHand = livingOwner.getMainHandItem().getItem() instanceof mio_icif_plasma_launcher
                || !(livingOwner.getOffhandItem().getItem() instanceof mio_icif_plasma_launcher);
        Vec3 muzzle = com.beldaria.singularity_iteration.common.client.render.BeamFx
                .muzzle(livingOwner, mainHand, partialTicks)
                .subtract(bolt.getPosition(partialTicks));
        // A muzzle ahead of the bolt would read as a backwards bolt, so nothing is drawn.
        if (muzzle.dot(dir) > 0.0D) return null;

        // Move the tail from the muzzle to the natural trail over TRACER_TICKS.
        float t = Mth.clamp(age / TRACER_TICKS, 0.0F, 1.0F);
        // Squaring makes the release from the muzzle start slowly and then speed up. At age 0.625,
        // t is 0.5 before squaring and 0.25 after, so the tail is still three-quarters of the way
        // toward the muzzle.
        t *= t;
        return new Vec3(Mth.lerp(t, muzzle.x, natural.x),
                Mth.lerp(t, muzzle.y, natural.y),
                Mth.lerp(t, muzzle.z, natural.z));
    }

    /** Two helical energy strands, half a turn apart, winding along the body. */
    private static void strands(VertexConsumer vc, Matrix4f m, Vec3 head, Vec3 back, Vec3 u, Vec3 wv,
                                double len, float age, Vec3 toCam, float b) {
        // There are at least 8 segments, so short lances still curve smoothly. A full 9-block
        // lance gets 54 segments.
        int segs = Math.max(8, (int) (len * 6.0D));
        double spin = age * 1.7D;
        double amp = 0.2D;
        int cr = (int) (STRAND >> 16 & 255);
        int cg = (int) (STRAND >> 8 & 255);
        int cb = (int) (STRAND & 255);
        for (int strand = 0; strand < 2; strand++) {
            double phase = strand * Math.PI;
            Vec3 prev = null;
            float prevA = 0.0F;
            for (int i = 0; i <= segs; i++) {
                double t = i / (double) segs;
                double z = t * len;
                // The helix radius tapers from 0.2 at the head to 0.05 at the tail.
                double r = amp - 0.15D * t;
                // Subtracting spin makes the helix appear to travel along the bolt as age grows. A
                // phase of π puts the second strand opposite the first.
                double ang = z * 2.4D - spin + phase;
                Vec3 p = head.add(back.scale(z))
                        .add(u.scale(Math.cos(ang) * r))
                        .add(wv.scale(Math.sin(ang) * r));
                float a = (float) (b * 0.85D * (1.0D - t) * (1.0D - t)); // strongest near the warhead
                if (prev != null) {
                    segment(vc, m, prev, p, toCam, 0.012F, cr, cg, cb,
                            (int) (255.0F * prevA), (int) (255.0F * a));
                }
                prev = p;
                prevA = a;
            }
        }
    }

    /** Expanding flux rings cycling head → tail along the bolt. */
    private static void rings(VertexConsumer vc, Matrix4f m, Vec3 head, Vec3 back, Vec3 u, Vec3 wv,
                              double len, float age, float b) {
        double spacing = 2.4D;
        double speed = 3.0D;
        // The offset cycles through 0 to 2.4, so each ring slides 2.4 blocks tailward and then the
        // pattern repeats, giving continuous motion.
        double offset = (age * speed) % spacing;
        for (int i = 0; i < 3; i++) {
            // Ring positions run from 0.6 up to just under 7.8. Rings past the current tail are
            // skipped below.
            double z = 0.6D + offset + i * spacing;
            if (z > len) continue;
            // The divisor is never below 1, so on a short lance a ring reaches only partial size
            // and fade instead of jumping to full.
            double frac = z / Math.max(len, 1.0D);
            // The radius grows from 0.18 near the head to 0.5 at the tail, while alpha fades to
            // zero there.
            float r = (float) (0.18D + 0.32D * frac);
            int a = (int) (200.0F * b * (1.0D - frac));
            ring(vc, m, head.add(back.scale(z)), u, wv, r, r * 0.55F, CORE, a);
        }
    }

    /** Plasma warhead: a hot core disc + an anamorphic cross of additive streaks. */
    private static void flare(VertexConsumer vc, Matrix4f m, Vec3 head, Vec3 toCam,
                              float size, float b) {
        Vec3 s = perp(toCam);
        // s and t form an orthonormal pair perpendicular to the camera direction, so the discs
        // face the viewer.
        Vec3 t = s.cross(toCam).normalize();
        // Soft outer bloom + hot core (flat billboarded quads facing the camera).
        disc(vc, m, head, s, t, size, CORE, (int) (150.0F * b));
        disc(vc, m, head, s, t, size * 0.4F, 0xFFFFFF, (int) (255.0F * b));
        // Anamorphic cross glare.
        for (int k = 0; k < 2; k++) {
            // The two arms lie along the camera-facing axes s and t, forming a cross on screen.
            Vec3 dirX = k == 0 ? s : t;
            spike(vc, m, head, dirX, toCam, size * 1.9F, 0.035F, (int) (230.0F * b));
        }
    }

    private static Vec3 perp(Vec3 v) {
        Vec3 c = v.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // Crossing with up gives no length when v is vertical, so the x axis is used instead.
        if (c.lengthSqr() < 1.0E-6D) c = v.cross(new Vec3(1.0D, 0.0D, 0.0D));
        return c.normalize();
    }

    private static void segment(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b0, Vec3 toCam,
                                float w, int r, int g, int b2, int aStart, int aEnd) {
        // Alphas of 2 or less are effectively invisible, so the quad is skipped.
        if (aStart <= 2 && aEnd <= 2) return;
        Vec3 d = b0.subtract(a);
        Vec3 side = d.cross(toCam);
        // A segment pointing straight at the camera has no screen-space width direction, and
        // normalising a zero vector would fail.
        if (side.lengthSqr() < 1.0E-10D) return;
        side = side.normalize().scale(w);
        put(vc, m, a.add(side), r, g, b2, aStart);
        put(vc, m, a.subtract(side), r, g, b2, aStart);
        put(vc, m, b0.subtract(side), r, g, b2, aEnd);
        put(vc, m, b0.add(side), r, g, b2, aEnd);
    }

    /** One cross-glare arm pair: soft additive segments faded to nothing at {@code half}. */
    private static void spike(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 axis, Vec3 toCam,
                              float half, float w, int a) {
        int r = 255, g = 236, b2 = 255;
        segment(vc, m, c, c.add(axis.scale(half)), toCam, w, r, g, b2, a, 0);
        segment(vc, m, c, c.subtract(axis.scale(half)), toCam, w, r, g, b2, a, 0);
    }

    private static void ring(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 u, Vec3 wv,
                             float outer, float inner, int rgb, int a) {
        if (a <= 2) return;
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        float mid = (outer + inner) / 2.0F;
        int steps = 20;
        for (int i = 0; i < steps; i++) {
            double a0 = Math.PI * 2.0D * i / steps;
            double a1 = Math.PI * 2.0D * (i + 1) / steps;
            Vec3 d0 = u.scale(Math.cos(a0)).add(wv.scale(Math.sin(a0)));
            Vec3 d1 = u.scale(Math.cos(a1)).add(wv.scale(Math.sin(a1)));
            // Each step emits two quads. The first fades from the clear inner edge to the opaque
            // midline, and the second from the midline to the clear outer edge, giving a soft
            // band.
            put(vc, m, c.add(d0.scale(inner)), r, g, b, 0);
            put(vc, m, c.add(d1.scale(inner)), r, g, b, 0);
            put(vc, m, c.add(d1.scale(mid)), r, g, b, a);
            put(vc, m, c.add(d0.scale(mid)), r, g, b, a);
            put(vc, m, c.add(d0.scale(mid)), r, g, b, a);
            put(vc, m, c.add(d1.scale(mid)), r, g, b, a);
            put(vc, m, c.add(d1.scale(outer)), r, g, b, 0);
            put(vc, m, c.add(d0.scale(outer)), r, g, b, 0);
        }
    }

    /** A flat camera-facing disc (centre vertex opaque, rim transparent) for warhead blooms. */
    private static void disc(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 s, Vec3 t,
                             float radius, int rgb, int a) {
        if (a <= 2) return;
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        int steps = 14;
        for (int i = 0; i < steps; i++) {
            // The disc is split into 14 wedges over a full turn.
            float a0 = i * 6.2831855F / steps;
            float a1 = (i + 1) * 6.2831855F / steps;
            // One wedge per quad: centre, rim pair, centre again.
            put(vc, m, c, r, g, b, a);
            put(vc, m, c.add(s.scale(Mth.cos(a0) * radius)).add(t.scale(Mth.sin(a0) * radius)), r, g, b, 0);
            put(vc, m, c.add(s.scale(Mth.cos(a1) * radius)).add(t.scale(Mth.sin(a1) * radius)), r, g, b, 0);
            put(vc, m, c, r, g, b, a);
        }
    }

    private static void put(VertexConsumer vc, Matrix4f m, Vec3 p, int r, int g, int b, int a) {
        // Alpha is clamped to 0–255 because callers pass scaled or mixed values.
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, Math.max(0, Math.min(255, a)));
    }

    @Override
    public boolean shouldRender(mio_icif_plasma_bullet entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return entity.shouldRender(camX, camY, camZ)
                && frustum.isVisible(entity.getBoundingBox().inflate(TRAIL));
    }

    @Override
    public ResourceLocation getTextureLocation(mio_icif_plasma_bullet entity) {
        return BEAM_TEXTURE;
    }
}
