// Stand-in for Mojang's TextureTarget: an off-screen framebuffer of a size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) { super(width, height); }
}
