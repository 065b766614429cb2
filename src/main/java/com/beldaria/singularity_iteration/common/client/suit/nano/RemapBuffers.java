package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Buffers for redrawing a player in an effect material: whatever render type the player renderer
 * asks for, the vertices go into {@code target}, their colour multiplied by the tint and their alpha
 * by {@code a}. Textures and lighting still come from the model, so the body keeps its shape.
 */
final class RemapBuffers implements MultiBufferSource {
    private final MultiBufferSource.BufferSource base;
    private final RenderType target;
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
        return new Tinted(base.getBuffer(target));
    }

    /** Passes every vertex on, scaling the colour it is given by the tint. */
    private final class Tinted implements VertexConsumer {
        private final VertexConsumer out;

        Tinted(VertexConsumer out) {
            this.out = out;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            out.addVertex(pose, x, y, z);
            return this;
        }

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            out.addVertex(pose, x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return setColor((argb >> 16 & 255) / 255F, (argb >> 8 & 255) / 255F, (argb & 255) / 255F,
                    (argb >>> 24) / 255F);
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            out.setColor(red * r, green * g, blue * b, alpha * a);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            out.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            out.setOverlay(overlay);
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            out.setLight(light);
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            out.setNormal(pose, x, y, z);
            return this;
        }
    }
}
