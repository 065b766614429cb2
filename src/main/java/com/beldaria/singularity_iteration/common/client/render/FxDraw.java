/*
 * Builds effect geometry as position-and-colour vertices, and every shape sends them through
 * vertex, which applies the matrix and clamps alpha to 0–1. Each shape emits its vertices in
 * groups of four, so the consumer must expect quads; triangles are made by repeating a vertex.
 * beam and line widen across both the segment and the view ray, which makes them face the camera.
 * ring, disc and cone build an in-plane basis from perp and the normal. star combines two diamonds
 * with two disc calls, and rgb unpacks a packed colour into 0–1 channels.
 */
package com.beldaria.singularity_iteration.common.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared geometry helpers for the FX: camera-facing beam quads, lines, rings,
 * discs, stars and cones, emitted as position-colour quads.
 */
public final class FxDraw {

    private FxDraw() {
    }

    /**
     * Only alpha is clamped, so a fade computed slightly outside 0–1 (such as 1.3 or -0.2) becomes
     * fully opaque or fully transparent; r, g and b pass through unchanged.
     */
    public static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p,
                              float r, float g, float b, float a) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, Mth.clamp(a, 0f, 1f));
    }

    /** A camera-facing beam body plus soft side halos. */
    public static void beam(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 camera,
                            float width, float r, float g, float bl, float alphaA, float alphaB) {
        // A zero-length beam emits nothing, which keeps the quad count at zero rather than
        // producing a degenerate shape.
        Vec3 axis = b.subtract(a);
        if (axis.lengthSqr() < 1.0e-8) return;
        Vec3 toCam = a.add(b).scale(0.5).subtract(camera);
        // side is perpendicular to the beam and to the ray from the camera to the midpoint, so the
        // quad faces the viewer. When the camera looks straight down the axis, the cross product
        // vanishes and perp supplies an arbitrary side.
        Vec3 side = axis.cross(toCam);
        if (side.lengthSqr() < 1.0e-8) side = perp(axis);
        side = side.normalize().scale(width * 0.5);
        vertex(vc, m, a.add(side), r, g, bl, alphaA);
        vertex(vc, m, a.subtract(side), r, g, bl, alphaA);
        vertex(vc, m, b.subtract(side), r, g, bl, alphaB);
        vertex(vc, m, b.add(side), r, g, bl, alphaB);
        // Two halo quads run from the centre line outward to three times the half-width on each
        // side, fading from 35% alpha to 0. For example, width 0.2 gives a side of 0.1 and halos
        // reaching 0.3 out.
        Vec3 wide = side.scale(3.0);
        vertex(vc, m, a.add(wide), r, g, bl, 0f);
        vertex(vc, m, a, r, g, bl, alphaA * 0.35f);
        vertex(vc, m, b, r, g, bl, alphaB * 0.35f);
        vertex(vc, m, b.add(wide), r, g, bl, 0f);
        vertex(vc, m, a.subtract(wide), r, g, bl, 0f);
        vertex(vc, m, a, r, g, bl, alphaA * 0.35f);
        vertex(vc, m, b, r, g, bl, alphaB * 0.35f);
        vertex(vc, m, b.subtract(wide), r, g, bl, 0f);
    }

    public static void line(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 camera,
                            float width, float r, float g, float bl, float alpha) {
        Vec3 axis = b.subtract(a);
        if (axis.lengthSqr() < 1.0e-8) return;
        // Same camera-facing orientation as beam, but a single solid quad with no halos.
        Vec3 side = axis.cross(a.add(b).scale(0.5).subtract(camera));
        if (side.lengthSqr() < 1.0e-8) side = perp(axis);
        side = side.normalize().scale(width * 0.5);
        vertex(vc, m, a.add(side), r, g, bl, alpha);
        vertex(vc, m, a.subtract(side), r, g, bl, alpha);
        vertex(vc, m, b.subtract(side), r, g, bl, alpha);
        vertex(vc, m, b.add(side), r, g, bl, alpha);
    }

    /** Soft annulus on the plane perpendicular to {@code normal}. */
    public static void ring(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 normal,
                            float radius, float width, float r, float g, float b,
                            float alpha, int segments) {
        Vec3 n = normal.normalize();
        Vec3 t = perp(n);
        Vec3 s = n.cross(t).normalize();
        // Each step is one quad from the inner radius at full alpha to radius plus width at 0. For
        // example, segments 4 steps through the angles 0, π/2, π and 3π/2; a segments value of 0
        // or less draws nothing.
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            // t and s are unit vectors perpendicular to each other and to n, so d0 and d1 lie on
            // the unit circle in the ring's plane.
            Vec3 d0 = t.scale(Math.cos(a0)).add(s.scale(Math.sin(a0)));
            Vec3 d1 = t.scale(Math.cos(a1)).add(s.scale(Math.sin(a1)));
            vertex(vc, m, c.add(d0.scale(radius)), r, g, b, alpha);
            vertex(vc, m, c.add(d1.scale(radius)), r, g, b, alpha);
            vertex(vc, m, c.add(d1.scale(radius + width)), r, g, b, 0f);
            vertex(vc, m, c.add(d0.scale(radius + width)), r, g, b, 0f);
        }
    }

    /** Soft disc (bright centre, transparent rim). */
    public static void disc(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 normal,
                            float radius, float r, float g, float b,
                            float alphaCentre, int segments) {
        Vec3 n = normal.normalize();
        Vec3 t = perp(n);
        Vec3 s = n.cross(t).normalize();
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            // Each wedge starts and ends on the centre, so the quad collapses to a triangle and
            // the wedges together form a fan.
            vertex(vc, m, c, r, g, b, alphaCentre);
            vertex(vc, m, c.add(t.scale(Math.cos(a0) * radius)).add(s.scale(Math.sin(a0) * radius)), r, g, b, 0f);
            vertex(vc, m, c.add(t.scale(Math.cos(a1) * radius)).add(s.scale(Math.sin(a1) * radius)), r, g, b, 0f);
            vertex(vc, m, c, r, g, b, alphaCentre);
        }
    }

    /**
     * A four-point star in the plane spanned by {@code left} and {@code up}: two
     * perpendicular thin diamonds with a soft disc and a white disc at the centre.
     */
    public static void star(VertexConsumer vc, Matrix4f m, Vec3 c, Vector3f left, Vector3f up,
                            float size, float r, float g, float b, float alpha) {
        Vec3 l = new Vec3(left.x(), left.y(), left.z());
        Vec3 u = new Vec3(up.x(), up.y(), up.z());
        // The first pass puts the tips along left and the waist along up; the second pass swaps
        // them. With size 1, the tips sit at ±1 and the waist at ±0.07.
        for (Vec3[] spoke : new Vec3[][]{{l, u}, {u, l}}) {
            Vec3 tip = spoke[0].scale(size);
            Vec3 waist = spoke[1].scale(size * 0.07);
            vertex(vc, m, c.add(tip), r, g, b, 0f);
            vertex(vc, m, c.add(waist), r, g, b, alpha);
            vertex(vc, m, c.subtract(tip), r, g, b, 0f);
            vertex(vc, m, c.subtract(waist), r, g, b, alpha);
        }
        // left × up is normal to the star's plane; the tinted disc spans 35% of size and the white
        // core 12%.
        Vec3 n = l.cross(u);
        disc(vc, m, c, n, size * 0.35f, r, g, b, alpha * 0.9f, 12);
        disc(vc, m, c, n, size * 0.12f, 1f, 1f, 1f, alpha, 8);
    }

    /** Cone from a bright base ring fading out towards the tip. */
    public static void cone(VertexConsumer vc, Matrix4f m, Vec3 apex, Vec3 dir,
                            float length, float radius, float r, float g, float b,
                            float alphaBase, int segments) {
        if (dir.lengthSqr() < 1.0e-8) return;
        Vec3 n = dir.normalize();
        Vec3 t = perp(n);
        Vec3 s = n.cross(t).normalize();
        // The bright base ring is centred on apex, and the transparent tip lies length units along
        // dir.
        Vec3 tip = apex.add(n.scale(length));
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            Vec3 p0 = apex.add(t.scale(Math.cos(a0) * radius)).add(s.scale(Math.sin(a0) * radius));
            Vec3 p1 = apex.add(t.scale(Math.cos(a1) * radius)).add(s.scale(Math.sin(a1) * radius));
            vertex(vc, m, p0, r, g, b, alphaBase);
            vertex(vc, m, p1, r, g, b, alphaBase);
            vertex(vc, m, tip, r, g, b, 0f);
            vertex(vc, m, tip, r, g, b, 0f); // tip repeated so the quad collapses to a triangle
        }
    }

    /** Any unit vector perpendicular to {@code n}. */
    public static Vec3 perp(Vec3 n) {
        // Uses the y axis as a helper unless n is nearly vertical (|y| ≥ 0.9), where it switches
        // to x so the cross product stays well away from zero. A zero n still falls through to the
        // fixed x result.
        Vec3 a = Math.abs(n.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 cross = n.cross(a);
        if (cross.lengthSqr() < 1.0e-8) return new Vec3(1, 0, 0);
        return cross.normalize();
    }

    /**
     * Reads only the low 24 bits as 0xRRGGBB and ignores any alpha byte; for example, 0xFF8000
     * gives {1.0, 128/255 ≈ 0.502, 0.0}.
     */
    public static float[] rgb(int colour) {
        return new float[]{
                ((colour >> 16) & 0xFF) / 255f,
                ((colour >> 8) & 0xFF) / 255f,
                (colour & 0xFF) / 255f
        };
    }
}
