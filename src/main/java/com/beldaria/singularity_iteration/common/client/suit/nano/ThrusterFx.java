package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Thruster jets asked for by whatever draws a nozzle (suit limbs, wingman boots and boosters): each frame a jet is
 * asked for again under its key; the haze and glow passes draw every jet asked for within the last moment.
 */
public final class ThrusterFx {
    private ThrusterFx() {}

    /** A jet not asked for again within this long is gone. */
    private static final long HOLD_MS = 150;

    private record Jet(Vec3 from, Vec3 to, float strength, long seenMs) {}

    private static final Long2ObjectOpenHashMap<Jet> JETS = new Long2ObjectOpenHashMap<>();

    /** A jet from the nozzle to where its plume ends, at a strength of 0..1. */
    public static void jet(long key, Vec3 from, Vec3 to, float strength) {
        // Near-zero strengths and a disabled effect store nothing, so no invisible jets linger.
        if (strength <= 0.01F || !FcsClientConfig.thrusterFx()) return;
        // A later call under the same key replaces the jet, and strength is capped at 1.
        JETS.put(key, new Jet(from, to, Math.min(1F, strength), System.currentTimeMillis()));
    }

    public static void clear() {
        JETS.clear();
    }

    private static boolean live() {
        long now = System.currentTimeMillis();
        // Expired jets are dropped only here, so haze and glow draw only what the last active
        // check kept.
        JETS.values().removeIf(j -> now - j.seenMs() > HOLD_MS);
        return !JETS.isEmpty();
    }

    static boolean hazeActive() {
        return live();
    }

    static boolean glowActive() {
        return live();
    }

    /** Heat shimmer along each plume, wider than the flame. */
    static void haze(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial, Minecraft mc) {
        for (Jet j : JETS.values()) {
            FxDraw.beam(vc, m, j.from(), j.to(), cam, 0.35F * j.strength(), 1F, 1F, 1F, 0.5F * j.strength(), 0F);
        }
    }

    /** A white-hot core inside an amber flame, and a bright cone at the nozzle. */
    static void glow(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial) {
        for (Jet j : JETS.values()) {
            float s = j.strength();
            FxDraw.beam(vc, m, j.from(), j.to(), cam, 0.18F * s, 1F, 0.62F, 0.2F, 0.8F * s, 0F);
            // The white-hot core covers only the first 45% of the plume.
            FxDraw.beam(vc, m, j.from(), j.from().lerp(j.to(), 0.45), cam, 0.07F * s, 1F, 0.95F, 0.85F, s, 0F);
            FxDraw.cone(vc, m, j.from(), j.to().subtract(j.from()), 0.25F * s, 0.08F, 1F, 0.85F, 0.55F, 0.9F * s, 8);
        }
    }
}
