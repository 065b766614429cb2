package com.beldaria.singularity_iteration.common.client.screen;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Small read-out helpers shared by the scanner screen and HUD: three-quarter-size text, compact
 * numbers and durations, and thin meters.
 */
@OnlyIn(Dist.CLIENT)
public final class DspUi {
    /** Scale of {@link #small} text. */
    private static final float SMALL = 0.75F;
    private static final String[] UNITS = {"", "k", "M", "G", "T", "P", "E"};

    private DspUi() {}

    /** Draws {@code text} at (x, y) at three-quarter size, without shadow. */
    public static void small(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(SMALL, SMALL, 1F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Width in pixels of {@code text} drawn by {@link #small}, rounded up. */
    public static int smallWidth(Font font, String text) {
        // Rounded up so a layout that reserves this width never clips the scaled text.
        return (int) Math.ceil(font.width(text) * SMALL);
    }

    /** A number in at most four figures: 950, 1.2k, 34.5M. */
    public static String compact(long value) {
        // Below 1000 the plain integer, with no decimal: 950 stays 950.
        if (Math.abs(value) < 1000) return Long.toString(value);
        double v = Math.abs((double) value);
        int unit = 0;
        // 999.95 rather than 1000, so a value that would print as 1000.0 moves up a unit: 999960
        // gives 1.0M, not 1000.0k.
        while (v >= 999.95 && unit < UNITS.length - 1) {
            v /= 1000;
            unit++;
        }
        return (value < 0 ? "-" : "") + String.format(Locale.ROOT, "%.1f%s", v, UNITS[unit]);
    }

    /** Seconds as a short duration: 2.5s, 45s, 3m 05s, 2h 10m. */
    public static String duration(double seconds) {
        // NaN and negative inputs show as 0.0s.
        double s = Double.isNaN(seconds) ? 0 : Math.max(0, seconds);
        // One decimal below 10 s; 9.96 prints as 10.0s.
        if (s < 10) return String.format(Locale.ROOT, "%.1fs", s);
        // Capped at half of Long.MAX_VALUE, so an infinite input still gives a finite hour count.
        long whole = Math.round(Math.min(s, Long.MAX_VALUE / 2.0));
        if (whole < 60) return whole + "s";
        // 185 s gives 3m 05s.
        if (whole < 3600) return String.format(Locale.ROOT, "%dm %02ds", whole / 60, whole % 60);
        // Minutes past the hour, seconds dropped: 7830 s gives 2h 10m.
        return String.format(Locale.ROOT, "%dh %02dm", whole / 3600, whole % 3600 / 60);
    }

    /** The colour a third of the way toward white, alpha kept; the light edge of a gradient. */
    public static int brighten(int argb) {
        int r = argb >> 16 & 0xFF, gr = argb >> 8 & 0xFF, b = argb & 0xFF;
        // Integer division per channel: 0 becomes 85, 255 stays 255.
        r += (255 - r) / 3;
        gr += (255 - gr) / 3;
        b += (255 - b) / 3;
        return argb & 0xFF000000 | r << 16 | gr << 8 | b;
    }

    /** A thin meter {@code w} by {@code h}: a faint track filled from the left by {@code frac} (0..1). */
    public static void meter(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        g.fill(x, y, x + w, y + h, 0x40FFFFFF);
        float f = Float.isNaN(frac) ? 0 : Math.max(0, Math.min(1, frac));
        // A 50 px meter at 0.33 fills 17 px.
        int filled = Math.round(w * f);
        if (filled > 0) g.fill(x, y, x + filled, y + h, color);
    }
}
