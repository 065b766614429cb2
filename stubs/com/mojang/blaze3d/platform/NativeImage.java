// Stand-in for Mojang's NativeImage: a decoded or blank image's pixels (read through ImageIO), as ABGR ints.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    /** A blank image of the size, all pixels zero (the third argument, clearing the memory, is always so here). */
    public NativeImage(int width, int height, boolean useCalloc) { this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)); }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("not an image");
        return new NativeImage(image);
    }

    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }

    public int getPixelRGBA(int x, int y) {
        int argb = image.getRGB(x, y);
        return (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        image.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
    }

    /**
     * Frees nothing here; Minecraft's NativeImage releases its native memory on close.
     */
    @Override public void close() {}
}
