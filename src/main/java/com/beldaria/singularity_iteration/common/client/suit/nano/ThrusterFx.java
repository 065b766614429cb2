package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Thruster jets of flying suits and wingmen. Their renderers report each jet every frame with
 * {@link #jet}, keyed by owner and nozzle; the nano effect passes draw them as heat haze in the
 * refraction pass and as a hot core in the glow pass. A jet not reported again within
 * {@link #KEEP} ticks has gone out and is dropped.
 */
public final class ThrusterFx {
    private ThrusterFx() {
    }

    /** Ticks a jet stays drawn after its last report. */
    static final int KEEP = 2;

    private record Jet(Vec3 from, Vec3 to, float strength, long seen) {
    }

    private static final Long2ObjectOpenHashMap<Jet> JETS = new Long2ObjectOpenHashMap<>();

    /** Reports a jet from its nozzle to its tip; strength 0..1 scales its width and brightness. */
    public static void jet(long key, Vec3 from, Vec3 to, float strength) {
        if (strength <= 0.01F) return;
        JETS.put(key, new Jet(from, to, Math.min(1F, strength), time()));
    }

    public static void clear() {
        JETS.clear();
    }

    static boolean hazeActive() {
        return live();
    }

    static boolean glowActive() {
        return live();
    }

    /** Shimmer around each jet, wider than its core, in the refraction haze pass. */
    static void haze(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial, Minecraft mc) {
        if (!live()) return;
        for (Jet j : JETS.values()) {
            FxDraw.beam(vc, m, j.from, j.to, cam, 0.45F * j.strength, 1F, 1F, 1F, 0.5F * j.strength, 0F);
        }
    }

    /** The hot core of each jet: white-blue at the nozzle, fading out at the tip. */
    static void glow(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial) {
        if (!live()) return;
        for (Jet j : JETS.values()) {
            FxDraw.beam(vc, m, j.from, j.to, cam, 0.14F * j.strength, 0.55F, 0.8F, 1F, 0.9F * j.strength, 0F);
        }
    }

    /** Drops jets that were not reported lately; true while any is left. */
    private static boolean live() {
        long now = time();
        JETS.values().removeIf(j -> now - j.seen > KEEP || now < j.seen);
        return !JETS.isEmpty();
    }

    private static long time() {
        var level = Minecraft.getInstance().level;
        return level == null ? 0 : level.getGameTime();
    }
}
