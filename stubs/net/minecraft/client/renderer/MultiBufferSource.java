// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The client's buffers: vertices are taken and dropped when a batch ends (nothing is drawn). */
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer sink = new VertexConsumer() {
            @Override public VertexConsumer addVertex(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) { return this; }
            @Override public VertexConsumer setColor(int argb) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { return this; }
            @Override public VertexConsumer setNormal(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) { return this; }
        };

        @Override public VertexConsumer getBuffer(RenderType type) { return sink; }

        public void endBatch() {}
        public void endBatch(RenderType renderType) {}
    }
}
