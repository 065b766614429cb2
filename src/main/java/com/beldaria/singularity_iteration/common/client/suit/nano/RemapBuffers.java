/*
 * Wraps a buffer source so that every getBuffer call, whatever render type it names, returns a
 * consumer writing into the one target type's buffer. That consumer forwards each vertex call as
 * given, except the colour calls. Those multiply red, green, blue and alpha by the fixed r, g, b
 * and a factors, and the integer forms are also clamped to 0..255.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Buffers that send everything a renderer draws, whatever render type it asks for, into one target type, with each
 * vertex's colour tinted by r, g, b and its alpha scaled by a: a player's body redrawn as refraction, grid or mesh.
 */
final class RemapBuffers implements MultiBufferSource {
    /**
     * Only its buffer for target is ever fetched from this source; this class never ends or
     * flushes that batch itself.
     */
    private final MultiBufferSource.BufferSource base;
    private final RenderType target;
    /**
     * Per-channel colour factors: 1 leaves a channel as drawn, 0 zeroes it, and above 1 brightens
     * it up to the integer clamp.
     */
    private final float r, g, b, a;

    RemapBuffers(MultiBufferSource.BufferSource base, RenderType target, float r, float g, float b, float a) {
        this.base = base;
        this.target = target;
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        // The requested type is ignored. Each call fetches base's buffer for target again and
        // wraps it in a new consumer.
        VertexConsumer out = base.getBuffer(target);
        return new VertexConsumer() {
            @Override public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { out.addVertex(pose, x, y, z); return this; }
            @Override public VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) { out.addVertex(pose, x, y, z); return this; }
            // The packed colour is ARGB. Each shift brings one byte down to the low bits, and
            // channel masks it to 8 bits so higher bytes don't leak in. For example, 0xFF808080
            // with r=g=b=0.5 and a=1 becomes 0xFF404040.
            @Override public VertexConsumer setColor(int argb) {
                out.setColor(channel(argb >>> 16, r) << 16 | channel(argb >>> 8, g) << 8 | channel(argb, b) | channel(argb >>> 24, a) << 24);
                return this;
            }
            // The float form scales without clamping, so factors above 1 can pass values beyond
            // 1.0 to the wrapped consumer.
            @Override public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                out.setColor(red * r, green * g, blue * b, alpha * a);
                return this;
            }
            @Override public VertexConsumer setUv(float u, float v) { out.setUv(u, v); return this; }
            @Override public VertexConsumer setOverlay(int overlay) { out.setOverlay(overlay); return this; }
            @Override public VertexConsumer setLight(int light) { out.setLight(light); return this; }
            @Override public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { out.setNormal(pose, x, y, z); return this; }
            @Override public VertexConsumer addVertex(float x, float y, float z) { out.addVertex(x, y, z); return this; }
            @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                out.setColor(channel(red, r), channel(green, g), channel(blue, b), channel(alpha, a));
                return this;
            }
            @Override public VertexConsumer setUv1(int u, int v) { out.setUv1(u, v); return this; }
            @Override public VertexConsumer setUv2(int u, int v) { out.setUv2(u, v); return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { out.setNormal(x, y, z); return this; }
        };
    }

    /**
     * Masks the low byte, scales it, rounds and clamps it. For example, 200 at scale 1.5 gives
     * 300, which is clamped to 255, and any negative scale gives 0.
     */
    private static int channel(int value, float scale) {
        return Math.max(0, Math.min(255, Math.round((value & 0xFF) * scale)));
    }
}
