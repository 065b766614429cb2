// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The client's buffers: vertices are taken, counted per render type, and dropped when a batch ends (nothing is drawn). */
    class BufferSource implements MultiBufferSource {
        private final java.util.Map<RenderType, Integer> vertices = new java.util.HashMap<>();

        @Override public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                @Override public VertexConsumer addVertex(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) { vertices.merge(type, 1, Integer::sum); return this; }
                @Override public VertexConsumer addVertex(org.joml.Matrix4f pose, float x, float y, float z) { vertices.merge(type, 1, Integer::sum); return this; }
                @Override public VertexConsumer setColor(int argb) { return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setOverlay(int overlay) { return this; }
                @Override public VertexConsumer setLight(int light) { return this; }
                @Override public VertexConsumer setNormal(com.mojang.blaze3d.vertex.PoseStack.Pose pose, float x, float y, float z) { return this; }
            };
        }

        /** How many vertices the render type has been given in all. */
        public int vertices(RenderType type) { return vertices.getOrDefault(type, 0); }

        /**
         * This does nothing and keeps the counts, where the game draws the batch.
         */
        public void endBatch() {}
        public void endBatch(RenderType renderType) {}
    }
}
