// Stand-in for Mojang's RenderSystem: the texture matrix the mod sets and resets (nothing is drawn).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void setTextureMatrix(org.joml.Matrix4f matrix) {}
    public static void resetTextureMatrix() {}
}
