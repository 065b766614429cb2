// Stand-in for Mojang's PoseStack: a stack of 2D/3D translations (only the translation is kept, rotation and scale are accepted; nothing is drawn).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

public class PoseStack {
    private final ArrayDeque<double[]> stack = new ArrayDeque<>();
    private double[] top = {0, 0, 0};

    public void pushPose() { stack.push(top.clone()); }
    public void popPose() { top = stack.pop(); }
    /**
     * Adds to the offset as is; Minecraft's translate goes through the current rotation and scale.
     */
    public void translate(double x, double y, double z) { top[0] += x; top[1] += y; top[2] += z; }
    public void translate(float x, float y, float z) { translate((double) x, (double) y, (double) z); }
    public void scale(float x, float y, float z) {}
    /** Rotations are not kept: nothing is drawn. */
    public void mulPose(org.joml.Quaternionf rotation) {}
    /** Multiplies in a matrix; only its translation is kept. */
    public void mulPose(org.joml.Matrix4f matrix) {
        org.joml.Vector3f t = matrix.getTranslation(new org.joml.Vector3f());
        translate(t.x, t.y, t.z);
    }
    public double x() { return top[0]; }
    public double y() { return top[1]; }

    /** The current entry, as vertices are transformed by it. */
    public Pose last() { return new Pose(top.clone()); }

    public record Pose(double[] translation) {
        /** The entry as a matrix: its translation. */
        public org.joml.Matrix4f pose() {
            return new org.joml.Matrix4f().translation((float) translation[0], (float) translation[1], (float) translation[2]);
        }

        /** The normal matrix: rotations are not kept, so it is the identity. */
        public org.joml.Matrix3f normal() { return new org.joml.Matrix3f(); }
    }
}
