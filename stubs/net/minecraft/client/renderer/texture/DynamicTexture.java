// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory (never uploaded here).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    /** Its pixels are in memory already: there is nothing to read. */
    @Override
    public void load(net.minecraft.server.packs.resources.ResourceManager manager) {}
}
