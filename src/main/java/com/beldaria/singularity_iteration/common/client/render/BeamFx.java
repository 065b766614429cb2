package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Client-side drawing for laser-style projectiles: layered ribbons with a
 * near-white core and a bloom at the head, billboarded toward the camera.
 *
 * <p>Only the <i>drawn</i> tail of the bolt is moved: over the first ticks it
 * starts at the shooter's muzzle so the ray visibly issues from the hand.
 */
public final class BeamFx {

    /** Ticks for the muzzle-to-path blend-in of the drawn tail. */
    public static final float TRACER_TICKS = 3f;

    private BeamFx() {
    }

    /**
     * World position of the muzzle tip in front of the shooter's eyes, on the
     * right or left arm side, for first and third person. Fixed offsets, not
     * the animated arm pose.
     */
    public static Vec3 muzzle(LivingEntity le, boolean mainHand, float pt) {
        // Directions come from the view vector: right is fwd×up, and up is rebuilt from right×fwd
        // so the three stay perpendicular.
        Minecraft mc = Minecraft.getInstance();
        Vec3 fwd = le.getViewVector(pt);
        Vec3 worldUp = new Vec3(0, 1, 0);
        // Looking straight up or down makes fwd×up near zero; a fixed x axis avoids normalizing a
        // zero vector.
        Vec3 right = fwd.cross(worldUp).lengthSqr() < 1.0E-4
                ? new Vec3(1, 0, 0) : fwd.cross(worldUp).normalize();
        Vec3 up = right.cross(fwd).normalize();

        // True when the requested hand is on the right: main hand with a right main arm, or
        // offhand with a left main arm.
        boolean thisSide = mainHand == (le.getMainArm() == HumanoidArm.RIGHT);
        // Only the local player can be in first person; other entities always use the third-person
        // offsets.
        boolean firstPerson = le == mc.player && mc.options.getCameraType().isFirstPerson();
        // Third person uses a wider, lower, farther offset.
        double side = (thisSide ? 1 : -1) * (firstPerson ? 0.26 : 0.36);
        Vec3 eye = le.getEyePosition(pt);
        return eye.add(fwd.scale(firstPerson ? 0.85 : 0.95))
                .add(right.scale(side))
                .add(up.scale(firstPerson ? -0.2 : -0.3));
    }

    /** One beam: three ribbons from wide glow to narrow core, plus a bloom at the head. */
    public static void bolt(VertexConsumer vc, Matrix4f pose, Vec3 head, Vec3 drawTail,
                            Vec3 toCamera, int rgb, float halfWidth, float alpha) {
        Vec3 axis = head.subtract(drawTail);
        // Head and tail almost equal: no axis to build a ribbon on, so nothing is drawn.
        if (axis.lengthSqr() < 1.0E-6) return;
        // Side is perpendicular to both the beam and the view line, so the ribbon faces the
        // camera.
        Vec3 side = axis.cross(toCamera);
        // Falls back when the beam points at the camera, then when it is also vertical, so side is
        // never zero.
        if (side.lengthSqr() < 1.0E-8) side = axis.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-8) side = new Vec3(1, 0, 0);
        side = side.normalize();

        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        // Core color is pushed toward white.
        int cr = Math.min(255, 200 + (r >> 2));
        int cg = Math.min(255, 200 + (g >> 2));
        int cb = Math.min(255, 200 + (b >> 2));

        // Widths 7.5×, 3.2× and 1× of halfWidth with alphas 40, 150 and 255 scaled by alpha; the
        // widest, faintest layer is drawn first.
        ribbon(vc, pose, head, drawTail, side, halfWidth * 7.5f, r, g, b, (int) (40 * alpha));
        ribbon(vc, pose, head, drawTail, side, halfWidth * 3.2f, r, g, b, (int) (150 * alpha));
        ribbon(vc, pose, head, drawTail, side, halfWidth, cr, cg, cb, (int) (255 * alpha));

        // Bloom at the head, facing the camera.
        Vec3 face = side.cross(toCamera).normalize();
        bloom(vc, pose, head, side, face, halfWidth * 6.5f, r, g, b, (int) (130 * alpha));
        bloom(vc, pose, head, side, face, halfWidth * 2.4f, cr, cg, cb, (int) (255 * alpha));
    }

    /**
     * The drawn tail: starts at the shooter's muzzle (relative to the bolt's
     * interpolated position) and eases onto the natural path over
     * {@link #TRACER_TICKS}. {@code null} = nothing to draw yet (the head is
     * still behind the muzzle).
     */
    @Nullable
    public static Vec3 tail(Projectile bolt, Vec3 headInterp, Vec3 dir, float segment, float age, float pt) {
        // Without tracers the tail is segment units behind the head along dir.
        Vec3 natural = headInterp.subtract(dir.scale(segment));
        // Past TRACER_TICKS, with tracers off, or without a living owner, the plain path is used.
        if (!FcsClientConfig.beamTracers() || age >= TRACER_TICKS
                || !(bolt.getOwner() instanceof LivingEntity le)) {
            return natural;
        }
        // Offhand muzzle only when the offhand alone holds a weapon.
        boolean mainHand = !(le.getOffhandItem().getItem() instanceof IWeaponItem)
                || le.getMainHandItem().getItem() instanceof IWeaponItem;
        // The muzzle is made relative to the bolt's interpolated position, the same frame as
        // headInterp.
        Vec3 muzzle = muzzle(le, mainHand, pt).subtract(bolt.getPosition(pt));
        // Example: age 1.5 of 3 ticks gives t=0.5, eased to 0.25, so the tail is still 75% at the
        // muzzle.
        float t = Mth.clamp(age / TRACER_TICKS, 0f, 1f);
        t *= t; // ease-in
        // Head not yet past the muzzle: draw nothing instead of an inverted ribbon.
        if (muzzle.subtract(headInterp).dot(dir) > 0.0) return null;
        return new Vec3(
                Mth.lerp(t, muzzle.x, natural.x),
                Mth.lerp(t, muzzle.y, natural.y),
                Mth.lerp(t, muzzle.z, natural.z));
    }

    /** Unit direction from the entity's interpolated position toward the camera. */
    public static Vec3 toCamera(Entity entity, Vec3 camera, float pt) {
        Vec3 d = camera.subtract(entity.getPosition(pt));
        // The camera at the entity's position gives a fixed +z so no zero vector is normalized.
        return d.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, 1) : d.normalize();
    }

    private static void ribbon(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b, Vec3 side,
                               float w, int r, int g, int bl, int ai) {
        // Alpha of 2 or less is skipped as invisible; this also drops ribbons when alpha scales
        // near zero.
        if (ai <= 2) return;
        // The tail end is 30% as wide and fully transparent, so the ribbon tapers and fades to the
        // back.
        float wb = w * 0.3f;
        vc.addVertex(pose, (float) (a.x + side.x * w), (float) (a.y + side.y * w), (float) (a.z + side.z * w)).setColor(r, g, bl, ai);
        vc.addVertex(pose, (float) (a.x - side.x * w), (float) (a.y - side.y * w), (float) (a.z - side.z * w)).setColor(r, g, bl, ai);
        vc.addVertex(pose, (float) (b.x - side.x * wb), (float) (b.y - side.y * wb), (float) (b.z - side.z * wb)).setColor(r, g, bl, 0);
        vc.addVertex(pose, (float) (b.x + side.x * wb), (float) (b.y + side.y * wb), (float) (b.z + side.z * wb)).setColor(r, g, bl, 0);
    }

    /**
     * A 12-segment disc in the plane of s and u: opaque centre, transparent rim.
     */
    private static void bloom(VertexConsumer vc, Matrix4f pose, Vec3 c, Vec3 s, Vec3 u,
                              float w, int r, int g, int b, int a) {
        if (a <= 2) return;
        final int n = 12;
        for (int i = 0; i < n; i++) {
            float ang0 = i * 6.2831855f / n;
            float ang1 = (i + 1) * 6.2831855f / n;
            float c0 = Mth.cos(ang0) * w, s0 = Mth.sin(ang0) * w;
            float c1 = Mth.cos(ang1) * w, s1 = Mth.sin(ang1) * w;
            // Each wedge is a quad whose fourth vertex repeats the centre, so it draws as a
            // triangle in quad mode.
            vc.addVertex(pose, (float) c.x, (float) c.y, (float) c.z).setColor(r, g, b, a);
            vc.addVertex(pose, (float) (c.x + s.x * c0 + u.x * s0),
                    (float) (c.y + s.y * c0 + u.y * s0),
                    (float) (c.z + s.z * c0 + u.z * s0)).setColor(r, g, b, 0);
            vc.addVertex(pose, (float) (c.x + s.x * c1 + u.x * s1),
                    (float) (c.y + s.y * c1 + u.y * s1),
                    (float) (c.z + s.z * c1 + u.z * s1)).setColor(r, g, b, 0);
            vc.addVertex(pose, (float) c.x, (float) c.y, (float) c.z).setColor(r, g, b, a);
        }
    }
}
