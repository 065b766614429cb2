// Stand-in for Mojang's RenderTarget: a framebuffer's size and ids (no GPU buffer is made).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    public int frameBufferId;
    protected int colorTextureId;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height, boolean onOsx) {
        this.width = width;
        this.height = height;
    }

    public void setFilterMode(int mode) {}
    public void bindWrite(boolean setViewport) {}
    public int getColorTextureId() { return colorTextureId; }
}
