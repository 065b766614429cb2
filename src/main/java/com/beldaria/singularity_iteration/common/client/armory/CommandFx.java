package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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
 * Client-side world effects for wingman commands: short-lived order links from the player to the
 * ordered wingmen, persistent per-order markers (HOLD/MOVE zones, SUPPRESS sweeps, FOCUS brackets)
 * and the recall beam.
 */
public final class CommandFx {
    private CommandFx() {}

    private record Order(int action, Vec3 point, int[] wingmen, int focus, int born) {}

    private record Recall(Vec3 pos, float height, int born) {}

    private static final List<Order> ORDERS = new ArrayList<>();
    private static final List<Recall> RECALLS = new ArrayList<>();

    static void clear() {
        ORDERS.clear();
        RECALLS.clear();
    }

    public static void order(NanoPackets.Fx fx) {
        ORDERS.add(new Order((int) fx.a(), new Vec3(fx.x(), fx.y(), fx.z()), fx.targets(),
                (int) fx.c(), SquadClient.ticks));
        // At most 8 order links are kept; the oldest is dropped first, so a burst of orders never
        // grows the list past that cap.
        if (ORDERS.size() > 8) ORDERS.remove(0);
    }

    public static void recall(NanoPackets.Fx fx) {
        Vec3 pos = new Vec3(fx.x(), fx.y(), fx.z());
        // Height is floored at 1 so the rings, column and beacon base never collapse onto the
        // recall point when the packet carries zero or a negative value.
        RECALLS.add(new Recall(pos, Math.max(1f, fx.a()), SquadClient.ticks));
        // Recalls are capped at 12, oldest dropped first.
        if (RECALLS.size() > 12) RECALLS.remove(0);
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) { // a particle burst at the recall point
            for (int i = 0; i < 24; i++) {
                // 24 particles are spaced 15 degrees apart around a 0.5-block circle, each
                // drifting inward and upward.
                double a = i * Math.PI * 2 / 24;
                level.addParticle(ParticleTypes.END_ROD,
                        pos.x + Math.cos(a) * 0.5, pos.y + level.random.nextDouble() * 1.8,
                        pos.z + Math.sin(a) * 0.5, -Math.cos(a) * 0.05, 0.25 + level.random.nextDouble() * 0.2,
                        -Math.sin(a) * 0.05);
            }
        }
    }

    static void tick() {
        int now = SquadClient.ticks;
        // An order lives 30 ticks, matching the 30-tick fade in orderGlow, so a link is removed
        // just as its alpha reaches zero.
        ORDERS.removeIf(o -> now - o.born > 30);
        // A recall lives 26 ticks, the same upper bound recallGlow checks; the beacon fade, 1 -
        // (age - 12) / 14, also reaches zero at 26.
        RECALLS.removeIf(r -> now - r.born > 26);
    }

    /**
     * Order color by action id; ids 0-3 are the colors {@link #orderColor} uses for
     * MOVE, HOLD, SUPPRESS and FOCUS.
     */
    static float[] color(int action) {
        return switch (action) {
            case 0 -> new float[]{0.36f, 0.92f, 1.00f}; // MOVE -- cyan
            case 1 -> new float[]{1.00f, 0.76f, 0.30f}; // HOLD -- amber
            case 2 -> new float[]{1.00f, 0.42f, 0.30f}; // SUPPRESS -- orange red
            case 3 -> new float[]{1.00f, 0.30f, 0.43f}; // FOCUS -- rose
            case 4 -> new float[]{0.72f, 0.85f, 1.00f}; // ice blue
            default -> new float[]{0.73f, 0.55f, 1.00f}; // unknown -- violet
        };
    }

    /** Order color shared between the order links and the persistent markers. */
    static float[] orderColor(WingmanOrder o) {
        return switch (o) {
            case MOVE -> color(0);
            case HOLD -> color(1);
            case SUPPRESS -> color(2);
            case FOCUS -> color(3);
            case NONE -> color(-1);
        };
    }

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        boolean markers = FcsClientConfig.orderMarkers() && SquadClient.commander()
                && !SquadClient.units().isEmpty();
        // Nothing is queued and no markers are wanted, so the buffer is not touched at all.
        if (ORDERS.isEmpty() && RECALLS.isEmpty() && !markers) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float t = SquadClient.ticks + partial;
        Vec3 cam = event.getCamera().getPosition();
        Vector3f left = event.getCamera().getLeftVector();
        Vector3f up = event.getCamera().getUpVector();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(SiRenderTypes.FIELD_GLOW);

        pose.pushPose();
        // The vertices use world coordinates, so the pose is shifted by the camera position to
        // make them camera relative.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        float flash = FcsClientConfig.flashScale();
        for (Order o : ORDERS) orderGlow(vc, m, o, cam, t, partial, mc, flash);
        if (markers) markers(vc, m, cam, left, up, t, partial, mc);
        for (Recall r : RECALLS) recallGlow(vc, m, r, cam, left, up, t, flash);
        // The glow batch is flushed before the pose is popped, while the matrix taken above still
        // matches the vertices.
        buffers.endBatch(SiRenderTypes.FIELD_GLOW);
        pose.popPose();
    }

    private static void orderGlow(VertexConsumer vc, Matrix4f m, Order o, Vec3 cam, float t,
                                  float partial, Minecraft mc, float flash) {
        float age = t - o.born;
        // Fade goes from 1 at birth to 0 at 30 ticks; with the partial tick, age can pass 30
        // before tick() removes the order, and the early return covers that.
        float fade = Mth.clamp(1f - age / 30f, 0f, 1f);
        if (fade <= 0f) return;
        float[] c = color(o.action);
        Vec3 chest = mc.player.getPosition(partial).add(0, 1.2, 0);
        for (int id : o.wingmen) {
            Entity w = mc.level.getEntity(id);
            // Wingmen that are not loaded on the client get no link; the rest of the order still
            // draws.
            if (w == null) continue;
            Vec3 to = w.getPosition(partial).add(0, 1.1, 0);
            helix(vc, m, chest, to, cam, c, fade, age);
        }
        // Only action ids 0 (MOVE) and 2 (SUPPRESS) carry a ground point worth marking.
        boolean point = o.action == 0 || o.action == 2;
        if (point) { // MOVE/SUPPRESS: a burst beam and arrival ring on the point
            // k reaches 1 at 10 ticks: the ring grows from 0.4 to 3.0 blocks and the beam shrinks
            // from 6 to 3 blocks.
            float k = Mth.clamp(age / 10f, 0f, 1f);
            Vec3 g = o.point.add(0, 0.05, 0);
            FxDraw.ring(vc, m, g, new Vec3(0, 1, 0), 0.4f + 2.6f * k, 0.25f,
                    c[0], c[1], c[2], 0.85f * fade * flash, 40);
            FxDraw.beam(vc, m, g, g.add(0, 6f * (1f - k * 0.5f), 0), cam, 0.12f,
                    c[0], c[1], c[2], 0.8f * fade * flash, 0f);
        }
        if (o.action == 3) { // FOCUS: snap a ring onto the focus target
            Entity e = mc.level.getEntity(o.focus);
            if (e != null) {
                // The ring starts at 2.5 times size and snaps to 1 times size over the first 6
                // ticks.
                float snap = 1f + Mth.clamp(1f - age / 6f, 0f, 1f) * 1.5f;
                Vec3 cc = e.getPosition(partial).add(0, e.getBbHeight() * 0.5, 0);
                FxDraw.ring(vc, m, cc, cc.subtract(cam), (e.getBbWidth() + 0.6f) * snap,
                        0.12f, c[0], c[1], c[2], 0.9f * fade, 36);
            }
        }
    }

    /**
     * Two phase-opposed strands twisting from a to b (the second one white), revealed
     * progressively from a as the order ages.
     */
    private static void helix(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 cam,
                              float[] c, float fade, float age) {
        Vec3 d = b.subtract(a);
        double len = d.length();
        // Links shorter than 0.3 blocks are skipped; this also keeps the division below away from
        // a zero length.
        if (len < 0.3) return;
        Vec3 axis = d.scale(1 / len);
        Vec3 n1 = FxDraw.perp(axis);
        Vec3 n2 = axis.cross(n1).normalize();
        // About 3 samples per block, kept between 8 and 90; for example a 10-block link gives 30
        // steps.
        int steps = Mth.clamp((int) (len * 3), 8, 90);
        float head = Mth.clamp(age / 10f, 0f, 1f); // the order runs out from the player
        for (int strand = 0; strand < 2; strand++) {
            Vec3 prev = null;
            for (int i = 0; i <= steps; i++) {
                float u = (float) i / steps;
                // The strands reach the wingman only after 10 ticks, since head grows from 0 to 1
                // over that time.
                if (u > head) break;
                double ph = u * len * 2.2 - age * 0.5 + strand * Math.PI;
                // The amplitude follows sin(u * pi), so both strands pinch to zero at each end and
                // meet the chest and wingman points exactly.
                double amp = 0.18 * Math.sin(u * Math.PI);
                Vec3 p = a.add(d.scale(u)).add(n1.scale(Math.cos(ph) * amp))
                        .add(n2.scale(Math.sin(ph) * amp));
                if (prev != null) {
                    // The brightness pulse peaks at the growing head, where u equals head.
                    float pulse = 0.5f + 0.5f * (float) Math.max(0, Math.cos((u - head) * 18f));
                    float al = fade * pulse * (strand == 0 ? 0.9f : 0.5f);
                    if (strand == 0) {
                        FxDraw.line(vc, m, prev, p, cam, 0.045f, c[0], c[1], c[2], al);
                    } else {
                        FxDraw.line(vc, m, prev, p, cam, 0.03f, 1f, 1f, 1f, al);
                    }
                }
                prev = p;
            }
        }
    }

    /**
     * Persistent order markers read from the squad roster: anchored orders get a zone marker at
     * their point (plus a dashed line when the unit is far from it), FOCUS gets a thin line and a
     * lock bracket on its target.
     */
    private static void markers(VertexConsumer vc, Matrix4f m, Vec3 cam, Vector3f leftV,
                                Vector3f upV, float t, float partial, Minecraft mc) {
        Vec3 l = new Vec3(leftV.x(), leftV.y(), leftV.z());
        Vec3 u = new Vec3(upV.x(), upV.y(), upV.z());
        Map<Long, Vec3> drawn = new HashMap<>();
        for (WingmanCommandPackets.Unit unit : SquadClient.units()) {
            // Only units with where() == 0 get markers; any other value is skipped.
            if (unit.where() != 0) continue;
            WingmanOrder o = SquadClient.order(unit);
            float[] c = orderColor(o);
            Vec3 at = SquadClient.position(unit, partial);
            if (o.anchored()) {
                Vec3 p = SquadClient.orderPoint(unit);
                // A squared distance of 65536 is 256 blocks; a null order point draws nothing.
                if (p == null || p.distanceToSqr(cam) > 65536.0) continue; // 256 blocks
                // A squared distance of 49 is 7 blocks; closer units skip the dashed line.
                if (at.distanceToSqr(p) > 49.0) // a faint line back to the order point
                    dashedLine(vc, m, at.add(0, 1.0, 0), p.add(0, 1.5, 0), cam, c, 0.35f, t);
                // Units sharing the same zone draw it only once.
                long key = Double.doubleToLongBits(p.x) * 31L + Double.doubleToLongBits(p.z) * 17L
                        + o.ordinal();
                // The put happens after the dashed line is drawn, so every unit still gets its own
                // line back to a shared zone; only the zone itself is deduplicated.
                if (drawn.put(key, p) != null) continue;
                if (o == WingmanOrder.SUPPRESS) {
                    suppressMarker(vc, m, p, cam, c, t);
                } else {
                    holdMarker(vc, m, p, cam, l, u, c, t, o);
                }
            } else if (o == WingmanOrder.FOCUS) {
                Entity e = mc.level.getEntity(unit.focus());
                // Entities that are missing, dead or not living get neither a line nor a bracket.
                if (!(e instanceof LivingEntity target) || !target.isAlive()) continue;
                Vec3 tc = target.getPosition(partial).add(0, target.getBbHeight() * 0.55, 0);
                FxDraw.line(vc, m, at.add(0, 1.2, 0), tc, cam, 0.015f, c[0], c[1], c[2], 0.22f);
                // One bracket per focus target, however many units share it.
                long key = -1 - unit.focus();
                if (drawn.put(key, tc) != null) continue;
                focusMarker(vc, m, target, tc, cam, l, u, c, t, partial);
            }
        }
    }

    /** Zone marker: ground ring with rotating spokes, the hold radius as a faint dashed ring,
     *  three stacked bobbing chevrons above the point and a short beam. */
    private static void holdMarker(VertexConsumer vc, Matrix4f m, Vec3 p, Vec3 cam, Vec3 l, Vec3 u,
                                   float[] c, float t, WingmanOrder o) {
        Vec3 g = p.add(0, 0.06, 0);
        FxDraw.ring(vc, m, g, new Vec3(0, 1, 0), 1.0f, 0.18f, c[0], c[1], c[2], 0.7f, 36);
        for (int k = 0; k < 6; k++) { // rotating spokes around the ring
            double a = t * 0.04 + k * Math.PI / 3;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            FxDraw.line(vc, m, g.add(dir.scale(1.25)), g.add(dir.scale(1.6)), cam, 0.05f,
                    c[0], c[1], c[2], 0.8f);
        }
        // The hold radius is an int in blocks; the dashed ring uses 24 of its 48 segments.
        int r = SquadClient.holdRadius(); // the hold radius, dashed and faint
        int seg = 48; // every other segment is drawn, so the gaps read as dashes
        for (int k = 0; k < seg; k += 2) {
            double a0 = k * Math.PI * 2 / seg + t * 0.005, a1 = (k + 1) * Math.PI * 2 / seg + t * 0.005;
            FxDraw.line(vc, m, g.add(Math.cos(a0) * r, 0, Math.sin(a0) * r),
                    g.add(Math.cos(a1) * r, 0, Math.sin(a1) * r), cam, 0.06f, c[0], c[1], c[2], 0.16f);
        }
        float bob = 0.15f * Mth.sin(t * 0.12f);
        Vec3 flat = new Vec3(l.x, 0, l.z); // chevrons lie along the camera's left vector
        // When the camera looks straight up or down, the left vector has almost no horizontal
        // part, so a fixed x axis is used to avoid normalizing a near-zero vector.
        if (flat.lengthSqr() < 1e-4) flat = new Vec3(1, 0, 0);
        flat = flat.normalize();
        for (int k = 0; k < 3; k++) {
            Vec3 tip = p.add(0, 2.4 + k * 0.45 + bob, 0);
            float a = 0.95f - k * 0.25f;
            FxDraw.line(vc, m, tip.add(flat.scale(0.45)).add(0, 0.38, 0), tip, cam, 0.07f,
                    c[0], c[1], c[2], a);
            FxDraw.line(vc, m, tip.subtract(flat.scale(0.45)).add(0, 0.38, 0), tip, cam, 0.07f,
                    c[0], c[1], c[2], a);
        }
        FxDraw.beam(vc, m, g, g.add(0, 2.3, 0), cam, 0.05f, c[0], c[1], c[2], 0.45f, 0.05f);
    }

    /** Suppression zone: an outer ring at the suppress radius, an inner ring, a rotating sweep
     *  and a beam. */
    private static void suppressMarker(VertexConsumer vc, Matrix4f m, Vec3 p, Vec3 cam,
                                       float[] c, float t) {
        Vec3 g = p.add(0, 0.08, 0);
        float r = SquadClient.suppressRadius();
        // The outer ring is inset by its own width, 0.35, so its outer edge lies on the suppress
        // radius.
        FxDraw.ring(vc, m, g, new Vec3(0, 1, 0), r - 0.35f, 0.35f, c[0], c[1], c[2], 0.55f, 96);
        FxDraw.ring(vc, m, g, new Vec3(0, 1, 0), r * 0.5f, 0.12f, c[0], c[1], c[2], 0.25f, 64);
        double sweep = t * 0.06; // rotating sweep with a fading trail
        for (int k = 0; k < 10; k++) {
            double a = sweep - k * 0.06;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            FxDraw.line(vc, m, g, g.add(dir.scale(r)), cam, 0.08f, c[0], c[1], c[2],
                    0.55f * (1f - k / 10f));
        }
        FxDraw.beam(vc, m, g, g.add(0, 4.0, 0), cam, 0.1f, c[0], c[1], c[2], 0.6f, 0f);
    }

    /** Rotating corner brackets around the target plus a diamond marker above it. */
    private static void focusMarker(VertexConsumer vc, Matrix4f m, LivingEntity target, Vec3 tc,
                                    Vec3 cam, Vec3 l, Vec3 u, float[] c, float t, float partial) {
        // For example a 0.6 by 1.8 target gives 1.8 * 0.7 + 0.3 = 1.56.
        float size = Math.max(target.getBbWidth(), target.getBbHeight()) * 0.7f + 0.3f;
        float spin = -t * 0.06f; // a slow lock-on drift, not a frantic spin
        for (int i = 0; i < 4; i++) {
            double a = spin + i * Math.PI / 2;
            // radial and tangent stay in the camera plane, so the brackets always face the viewer.
            Vec3 radial = l.scale(Math.cos(a)).add(u.scale(Math.sin(a)));
            Vec3 tangent = l.scale(-Math.sin(a)).add(u.scale(Math.cos(a)));
            Vec3 corner = tc.add(radial.scale(size));
            FxDraw.line(vc, m, corner, corner.subtract(radial.scale(size * 0.3))
                    .add(tangent.scale(size * 0.25)), cam, 0.04f, c[0], c[1], c[2], 0.9f);
            FxDraw.line(vc, m, corner, corner.subtract(radial.scale(size * 0.3))
                    .subtract(tangent.scale(size * 0.25)), cam, 0.04f, c[0], c[1], c[2], 0.9f);
        }
        Vec3 top = target.getPosition(partial).add(0, target.getBbHeight() + 0.6
                + 0.08 * Mth.sin(t * 0.25f), 0);
        float d = 0.18f;
        Vec3 n = top.add(u.scale(d)), s = top.subtract(u.scale(d)),
                e = top.add(l.scale(d)), w = top.subtract(l.scale(d));
        FxDraw.line(vc, m, n, e, cam, 0.04f, c[0], c[1], c[2], 1f);
        FxDraw.line(vc, m, e, s, cam, 0.04f, c[0], c[1], c[2], 1f);
        FxDraw.line(vc, m, s, w, cam, 0.04f, c[0], c[1], c[2], 1f);
        FxDraw.line(vc, m, w, n, cam, 0.04f, c[0], c[1], c[2], 1f);
        FxDraw.line(vc, m, n, s, cam, 0.03f, 1f, 1f, 1f, 0.7f); // white bar through the diamond
    }

    /** An animated dashed line from a to b. */
    private static void dashedLine(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 cam,
                                   float[] c, float alpha, float t) {
        Vec3 d = b.subtract(a);
        double len = d.length();
        if (len < 0.5) return;
        // About one dash per 0.8 blocks, capped at 120; for example 8 blocks gives 10 dashes.
        int n = Math.min(120, (int) (len / 0.8));
        double shift = (t * 0.08) % 1.0; // flowing toward b
        for (int i = 0; i < n; i++) {
            double u0 = (i + shift) / n, u1 = (i + shift + 0.45) / n;
            // As the dashes shift, the last one would pass b; it is dropped instead of clipped, so
            // a dash can flicker at the end.
            if (u1 > 1.0) break;
            FxDraw.line(vc, m, a.add(d.scale(u0)), a.add(d.scale(u1)), cam, 0.04f,
                    c[0], c[1], c[2], alpha);
        }
    }

    /**
     * The recall effect: three rising rings and a fading column at the foot, a beam climbing to
     * the sky, and a star flash partway through.
     */
    private static void recallGlow(VertexConsumer vc, Matrix4f m, Recall r, Vec3 cam,
                                   Vector3f left, Vector3f up, float t, float flash) {
        float age = t - r.born;
        // age can be slightly negative for a recall born this tick; it is skipped.
        if (age < 0 || age > 26) return;
        float[] v = {0.73f, 0.55f, 1.00f};
        Vec3 base = r.pos;
        if (age < 10) { // rising rings and a fading column
            float k = age / 10f;
            // The ring radius shrinks quadratically from 0.6 to 0 over the first 10 ticks.
            float rad = 0.6f * (1f - k * k);
            for (int i = 0; i < 3; i++) {
                // Each ring climbs a quarter of the height per tick and wraps; the offsets of 0.33
                // keep the three rings apart.
                float y = (float) ((age * 0.25 + i * 0.33) % 1.0) * r.height;
                FxDraw.ring(vc, m, base.add(0, y, 0), new Vec3(0, 1, 0), rad + 0.05f, 0.12f,
                        v[0], v[1], v[2], 0.8f * (1f - k), 28);
            }
            FxDraw.beam(vc, m, base, base.add(0, r.height, 0), cam, 0.9f * (1f - k) + 0.1f,
                    0.9f, 0.85f, 1.0f, 0.5f * flash, 0.5f * flash);
        }
        float s = Mth.clamp((age - 6f) / 6f, 0f, 1f); // the beacon climbs to the sky
        float fade = Mth.clamp(1f - (age - 12f) / 14f, 0f, 1f);
        if (s > 0 && fade > 0) {
            // The beacon grows from 0.6 times the height up to 40 blocks above that between ages 6
            // and 12, then fades until age 26.
            Vec3 top = base.add(0, r.height * 0.6 + 40f * s, 0);
            FxDraw.beam(vc, m, base.add(0, r.height * 0.6, 0), top, cam, 0.22f * fade,
                    1f, 1f, 1f, 0.9f * fade * flash, 0.1f * fade);
        }
        if (age > 5f && age < 13f) {
            // f rises from 0 at age 5 to 1 at age 9 and falls back to 0 at age 13.
            float f = 1f - Math.abs(age - 9f) / 4f; // star flash peaking at age 9
            FxDraw.star(vc, m, base.add(0, r.height * 0.6, 0), left, up, 1.4f * f,
                    v[0], v[1], v[2], 0.9f * f * flash);
        }
    }

}
