// Stand-in for Mojang's RenderSystem: the GL state calls the mod makes; nothing is drawn, so they change nothing.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private RenderSystem() {}

    public static void setTextureMatrix(Matrix4f matrix) {}
    public static void resetTextureMatrix() {}
}
