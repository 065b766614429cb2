// Stand-in for Mojang's VertexConsumer: takes vertices and their attributes (nothing is drawn).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    /**
     * Drops the vertex, unlike Minecraft's, which transforms the position by the matrix and then
     * adds it.
     */
    default VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) { return this; }

    default VertexConsumer addVertex(float x, float y, float z) { return this; }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) { return this; }

    default VertexConsumer setColor(int r, int g, int b, int a) { return setColor(a << 24 | r << 16 | g << 8 | b); }

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    default VertexConsumer setUv1(int u, int v) { return this; }

    default VertexConsumer setUv2(int u, int v) { return this; }

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    default VertexConsumer setNormal(float x, float y, float z) { return this; }
}
