package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;

import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;

/**
 * Arm pose math for the floating wingman arms.
 *
 * Arm layout, shared by every method here:
 * {rx, ry, rz, lx, ly, lz}. Rotations follow vanilla's bone names (x = pitch,
 * y = yaw, z = roll) and are in radians.
 */
public final class WingmanPose {

    private WingmanPose() {}

    /**
     * How a weapon is carried. EMPTY is hover only, HELD covers hand-held items,
     * RANGED aims at the target, BLADE slashes.
     */
    public enum Hold { EMPTY, HELD, RANGED, BLADE }

    /** Whether the item reads as a ranged weapon. Drives the aim and hold pose. */
    public static boolean ranged(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Item item = stack.getItem();
        if (item instanceof IWeaponItem weapon && weapon.isRanged()) return true;
        // Vanilla bows, crossbows and tridents aim too, so they count as guns.
        return item instanceof ProjectileWeaponItem || item instanceof TridentItem;
    }

    public static Hold holdOf(ItemStack stack, boolean blade) {
        if (stack.isEmpty()) return Hold.EMPTY;
        if (blade) return Hold.BLADE;
        return ranged(stack) ? Hold.RANGED : Hold.HELD;
    }

    // Arm indices shared by every method here.
    public static final int RX = 0, RY = 1, RZ = 2, LX = 3, LY = 4, LZ = 5;

    // Smoothing: easing time constant in ticks, the most any joint may turn
    // per tick, and the bound every angle is clamped to.
    public static final float SMOOTH_TICKS = 1.6F;
    public static final float MAX_RATE = 0.45F;
    public static final float LIMIT = (float) Math.PI;

    // Relaxed posture for an empty hand.
    private static final float FREE_AZIMUTH = 0.45F;
    private static final float FREE_ROLL = 0.22F;

    // Neutral stance of a weapon held at rest.
    private static final float HELD_RX = -0.32F;
    private static final float HELD_RY = -0.05F;
    private static final float HELD_RZ = 0.06F;

    // Ready stance a held weapon is raised to in combat.
    private static final float AIM_RX = -0.85F;
    private static final float AIM_RZ = 0.02F;

    /**
     * The hands for this frame, in the {rx, ry, rz, lx, ly, lz} layout.
     *
     * @param sway small side-to-side drift of the free hands
     */
    public static float[] base(
            Hold hold, boolean leftHanded, float flight, float air, float combat, float sway,
            float headPitch, float headYaw, float lean
    ) {
        float f = clamp01(flight);
        float a = clamp01(air);
        float c = clamp01(combat);
        // Head angles, lean and sway are sanitised and bounded before use.
        float pitchAngle = Mth.clamp(finite(headPitch), -1.2F, 1.2F);
        float turnAngle = Mth.clamp(finite(headYaw), -0.9F, 0.9F);
        float tilt = Mth.clamp(finite(lean), 0.0F, 1.2F);
        float tracking = Mth.clamp(finite(sway), -0.2F, 0.2F);

        float[] mainArm = {0, 0, 0};
        float[] offArm = {0, 0, 0};
        float nudge = 0.0F;      // yaw steer toward the target, applied to both arms

        initFreeHand(mainArm, f, a, tracking);
        initFreeHand(offArm, f, a, -tracking);

        switch (hold) {
            case HELD -> initHeldWeapon(mainArm, f, c);
            case RANGED -> {
                // Combat is passed as 0 here so the held ready stance is skipped; the aim blend
                // below replaces it.
                initHeldWeapon(mainArm, f, 0);
                // Both hands come up onto the aim line, which follows the head
                // pitch and tilts back with the lean; the arms turn with the head.
                float holdAngle = -1.5707964F + pitchAngle - tilt;
                blend(mainArm, c, holdAngle, -0.1F, 0.0F);
                blend(offArm, c, holdAngle, 0.5F, 0.0F);
                nudge = c * turnAngle;
            }
            case BLADE -> {
                // Blade carry pose.
                mainArm[RX] = -0.42F;
                mainArm[RY] = 0.32F;
                mainArm[RZ] = 0.04F;
                offArm[RX] = -0.12F;
                offArm[RY] = 0.0F;
                offArm[RZ] = -0.1F;
            }
            case EMPTY -> { }
        }

        // Place the main and off hand by handedness; the left arm's yaw and
        // roll are mirrored.
        float[] right = leftHanded ? offArm : mainArm;
        float[] left = leftHanded ? mainArm : offArm;
        float[] pose = {
                right[RX], right[RY], right[RZ],
                left[RX], -left[RY], -left[RZ],
        };
        pose[RY] += nudge;
        pose[LY] += nudge;

        // Keep every angle within range.
        for (int i = 0; i < pose.length; i++) pose[i] = Mth.clamp(pose[i], -LIMIT, LIMIT);
        return pose;
    }

    private static void initFreeHand(float[] arm, float flight, float air, float sway) {
        // With no air this is 0. In the air it moves from the sway value toward FREE_AZIMUTH as
        // flight rises.
        float azimuth = air * Mth.lerp(flight, sway, FREE_AZIMUTH);
        arm[RX] = azimuth;
        arm[RY] = 0.0F;
        arm[RZ] = Mth.lerp(air, 0.04F, Mth.lerp(flight, 0.10F, FREE_ROLL));
    }

    private static void initHeldWeapon(float[] arm, float flight, float combat) {
        arm[RX] = Mth.lerp(flight, HELD_RX, 0.15F);
        arm[RY] = Mth.lerp(flight, HELD_RY, 0.0F);
        arm[RZ] = Mth.lerp(flight, HELD_RZ, 0.16F);
        // Combat raises the weapon toward the ready stance.
        blend(arm, combat, AIM_RX, -0.35F, AIM_RZ);
    }

    private static void blend(float[] arm, float t, float pitch, float yaw, float roll) {
        arm[RX] = Mth.lerp(t, arm[RX], pitch);
        arm[RY] = Mth.lerp(t, arm[RY], yaw);
        arm[RZ] = Mth.lerp(t, arm[RZ], roll);
    }

    /**
     * Ease the pose toward a new target and write the eased value back into
     * the target. smoothed[0..5] hold the smoothed pose, smoothed[6] the game
     * time it belongs to.
     */
    public static void smooth(float[] smoothed, float[] target, float gameTime) {
        // A missing, rewound or stale timestamp starts over at the target.
        // A non-finite target slot keeps the current value (zero on a fresh start).
        boolean firstFrame = !(smoothed[6] > 0) || gameTime < smoothed[6] || gameTime - smoothed[6] > 10.0F;
        for (int i = 0; i < 6; i++) {
            float clean = target[i];
            if (!Float.isFinite(clean)) clean = firstFrame ? 0.0F : smoothed[i];
            target[i] = Mth.clamp(clean, -LIMIT, LIMIT);
        }

        if (firstFrame) {
            // Jump straight to the target.
            System.arraycopy(target, 0, smoothed, 0, 6);
            // The stored time is never exactly zero: at gameTime 0 it becomes Float.MIN_VALUE, so
            // the next call still reads a live timestamp and eases instead of snapping again.
            smoothed[6] = Math.max(gameTime, Float.MIN_VALUE);
            return;
        }

        float ticks = gameTime - smoothed[6];
        // Equal timestamps (several frames in one tick) skip the easing but still copy the held
        // pose out to target below.
        if (ticks > 0) {
            // The blend depends on elapsed time, so it is frame-rate independent. For 1 tick it is
            // 1 - e^(-1/1.6), about 0.46; over 3.2 ticks it is about 0.86.
            float blend = 1.0F - (float) Math.exp(-ticks / SMOOTH_TICKS);
            // The per-tick cap scales with the gap: over 2 ticks a joint moves at most 0.9 rad,
            // however far the target is.
            float budget = MAX_RATE * ticks;
            for (int i = 0; i < 6; i++) {
                float step = Mth.clamp((target[i] - smoothed[i]) * blend, -budget, budget);
                smoothed[i] += step;
            }
            smoothed[6] = gameTime;
        }
        // The target is overwritten with the eased pose; callers render from target after this
        // call.
        System.arraycopy(smoothed, 0, target, 0, 6);
    }

    /**
     * One-shot melee swing, added on top of the pose. Returns the body yaw
     * offset it applied.
     */
    public static float swing(float[] pose, boolean leftHanded, float attack, float headPitch) {
        float t = clamp01(attack);
        // The swing runs only strictly between 0 and 1, so both ends return zero offset and leave
        // the pose untouched.
        if (t <= 0.0F || t >= 1.0F) return 0.0F;

        float side = leftHanded ? -1.0F : 1.0F;
        // Body twist over the swing, and a cut that eases out fast and is
        // steered by the head pitch.
        float yaw = Mth.sin(t * (float) (Math.PI * 2)) * 0.2F;
        float v = 1.0F - t;
        // fade is (1 - t)^4, so 1 - fade rises fast early. At t = 0.5, fade is 0.0625, and the
        // first term is about 1.2 * sin(0.94 * pi), roughly 0.22 on its way back down.
        float fade = v * v * v * v;
        float amount = Mth.sin((1.0F - fade) * (float) Math.PI) * 1.2F
                + Mth.sin(t * (float) Math.PI) * -(Mth.clamp(finite(headPitch), -1.2F, 1.2F) - 0.7F) * 0.75F;

        // gun + 1 and gun + 2 rely on the layout: yaw and roll sit right after each arm's pitch.
        int gun = leftHanded ? LX : RX;
        pose[RY] += side * yaw;
        pose[LY] += side * yaw;
        pose[LX] += side * yaw;
        pose[gun] -= amount;
        pose[gun + 1] += side * yaw * 2.0F;
        pose[gun + 2] += side * Mth.sin(t * (float) Math.PI) * -0.4F;
        return side * yaw;
    }

    /**
     * Kick from a fresh shot, added on top of the pose.
     */
    public static void recoil(float[] pose, boolean leftHanded, float recoil) {
        float r = clamp01(recoil);
        int gun = leftHanded ? LX : RX;
        // The gun hand snaps up; the off hand takes a smaller kick.
        pose[gun] -= 0.20F * r;
        // XOR 3 switches the arm base between RX (0) and LX (3), so this hits the off hand's pitch
        // whichever hand holds the gun.
        pose[gun ^ 3] -= 0.12F * r;
    }

    /**
     * One-shot blade slash, added on top of the pose. t runs from 0 to 1 through
     * wind-up, cut, follow-through and return; outside that range nothing changes.
     */
    public static void slash(float[] pose, int slash, float t) {
        if (t < 0.0F || t > 1.0F) return;

        // Blade carry pose the stroke starts from and returns to.
        float rx = -0.42F, ry = 0.32F, rz = 0.04F;
        float lx = -0.12F, ly = 0.0F, lz = -0.1F;
        float nlx = 0, nly = 0, nlz = 0;

        final float ndx, ndy, ndz;
        switch (slash) {
            // Any slash id other than 1 or 2 falls back to the overhead cut, which leaves the off
            // hand still.
            default -> { // overhead cut
                // Each term is a delta from rest. The keyframes start and end at rest, so at t = 0
                // and t = 1 the slash adds nothing.
                ndx = keys(t, rx, -2.55F, -0.50F, -0.65F, rx) - rx;
                ndy = keys(t, ry, -0.55F, 0.75F, 0.60F, ry) - ry;
                ndz = keys(t, rz, 0.15F, -0.05F, 0.0F, rz) - rz;
            }
            case 1 -> { // horizontal sweep
                ndx = keys(t, rx, -1.45F, -1.45F, -1.30F, rx) - rx;
                ndy = keys(t, ry, -1.05F, 0.95F, 0.80F, ry) - ry;
                ndz = keys(t, rz, 0.10F, -0.10F, -0.05F, rz) - rz;
            }
            case 2 -> { // two-handed overhead chop
                ndx = keys(t, rx, -2.95F, -0.45F, -0.55F, rx) - rx;
                ndy = keys(t, ry, -0.12F, 0.10F, 0.10F, ry) - ry;
                ndz = 0.0F;
                // The off hand joins the stroke.
                nlx = keys(t, lx, -2.85F, -0.50F, -0.60F, lx) - lx;
                nly = keys(t, ly, 0.30F, 0.40F, 0.35F, ly) - ly;
                nlz = keys(t, lz, 0.05F, 0.05F, 0.0F, lz) - lz;
            }
        }

        pose[RX] += ndx; pose[RY] += ndy; pose[RZ] += ndz;
        pose[LX] += nlx; pose[LY] += nly; pose[LZ] += nlz;
    }

    /** wind (0.00-0.25) -> cut (0.25-0.55) -> follow (0.55-0.75) -> end (0.75-1.0). */
    static float keys(float t, float rest, float wind, float cut, float follow, float end) {
        // The keyframe bounds must stay increasing; each segment eases from 0 to 1 over its own
        // span. For example, t = 0.40 is halfway through the cut.
        if (t < 0.25F) return Mth.lerp(ease(t / 0.25F), rest, wind);
        if (t < 0.55F) return Mth.lerp(ease((t - 0.25F) / 0.30F), wind, cut);
        if (t < 0.75F) return Mth.lerp(ease((t - 0.55F) / 0.20F), cut, follow);
        return Mth.lerp(ease((t - 0.75F) / 0.25F), follow, end);
    }

    private static float ease(float p) {
        p = Mth.clamp(p, 0.0F, 1.0F);
        // Smoothstep has zero slope at both ends, so the segments join without a jump in speed.
        return p * p * (3.0F - 2.0F * p);
    }

    private static float clamp01(float value) {
        // NaN and infinities become 0, so a bad weight turns that effect off rather than spreading
        // NaN through the pose.
        return Float.isFinite(value) ? Mth.clamp(value, 0.0F, 1.0F) : 0.0F;
    }

    private static float finite(float value) {
        return Float.isFinite(value) ? value : 0.0F;
    }
}
