/*
 * Chooses light or dark text colour for drawing over a region of a GUI texture, by loading the
 * texture and averaging the brightness of its opaque pixels there. Results are memoised per
 * texture and region, and the memo is dropped whenever the client's resource manager instance
 * changes.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class GuiInk {
    public static final int DARK = 0x303438;
    public static final int LIGHT = 0xFFE6ECF1;

    private GuiInk() {
    }

    private static final ConcurrentHashMap<String, Integer> CACHE = new ConcurrentHashMap<>();
    /**
     * Kept only for an identity comparison with the current resource manager.
     */
    private static Object resources;

    // Picks a text colour readable on the given texture region; cached per resource manager
    public static int on(ResourceLocation texture, int u, int v, int w, int h,
                         int texW, int texH) {
        ResourceManager manager = Minecraft.getInstance().getResourceManager();
        if (resources != manager) {
            CACHE.clear();
            resources = manager;
        }
        return CACHE.computeIfAbsent(texture + "@" + u + "," + v + "," + w + "," + h,
                k -> sample(manager, texture, u, v, w, h, texW, texH));
    }

    // Averages the luminance of opaque pixels; dark backgrounds get light ink
    private static int sample(ResourceManager manager, ResourceLocation texture,
                              int u, int v, int w, int h, int texW, int texH) {
        Optional<Resource> res = manager.getResource(texture);
        if (res.isEmpty()) return DARK;
        try (var in = res.get().open(); var img = NativeImage.read(in)) {
            // Maps declared texture coordinates to real image pixels; on a texture declared 256
            // wide but stored at 512, u = 10 reads pixel 20.
            double sx = (double) img.getWidth() / texW;
            double sy = (double) img.getHeight() / texH;
            long sum = 0, n = 0;
            for (int y = v; y < v + h; y++) {
                for (int x = u; x < u + w; x++) {
                    int px = (int) (x * sx), py = (int) (y * sy);
                    if (px < 0 || py < 0 || px >= img.getWidth() || py >= img.getHeight()) continue;
                    int abgr = img.getPixelRGBA(px, py);
                    // Pixels under half alpha are skipped; NativeImage packs colour as ABGR, so
                    // red is the low byte.
                    if ((abgr >>> 24 & 255) < 128) continue;
                    int r = abgr & 255, g = abgr >> 8 & 255, b = abgr >> 16 & 255;
                    sum += (r * 299 + g * 587 + b * 114) / 1000;
                    n++;
                }
            }
            // An average below 110, say 80, picks light ink; a region with no opaque pixels gives
            // dark.
            return n > 0 && sum / n < 110 ? LIGHT : DARK;
        } catch (Exception e) {
            return DARK;
        }
    }
}
