// Stand-in for Mojang's RenderTarget: a framebuffer's size and ids (no GL objects exist here, ids are 0).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width, height;
    public int frameBufferId;

    protected RenderTarget(int width, int height) { this.width = width; this.height = height; }

    public void resize(int width, int height, boolean clearError) { this.width = width; this.height = height; }
    public void setFilterMode(int mode) {}
    public void bindWrite(boolean setViewport) {}
    /**
     * Always 0 here; Minecraft returns the GL colour texture's id.
     */
    public int getColorTextureId() { return 0; }
}
