package com.beldaria.singularity_iteration.common.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Flat panel style shared by the SI screens: a light panel with a bevel, sunken wells and status
 * LEDs, all drawn with fills.
 */
@OnlyIn(Dist.CLIENT)
public final class SiGuiTheme {
    private static final int PANEL = 0xFFC6CCD2;
    private static final int LIGHT = 0xFFF2F5F7;
    private static final int SHADOW = 0xFF7B838B;
    private static final int WELL = 0xFFE9EDF0;

    private SiGuiTheme() {}

    /**
     * Raised bevel: light on the top and left edges, shadow on the bottom and right, 1 px each.
     */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, SHADOW);
        g.fill(x, y, x + w - 1, y + h - 1, LIGHT);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
    }

    /**
     * The inverse of panel, shadow top and left and light bottom and right, so the area reads as
     * sunken.
     */
    public static void well(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, LIGHT);
        g.fill(x, y, x + w - 1, y + h - 1, SHADOW);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, WELL);
    }

    /**
     * A 5 px lamp inside a 1 px shadow ring; (x, y) is the lamp itself, the ring lies outside it.
     */
    public static void led(GuiGraphics g, int x, int y, int argb) {
        g.fill(x - 1, y - 1, x + 6, y + 6, SHADOW);
        g.fill(x, y, x + 5, y + 5, argb);
    }

    /** A 2 px etched rule {@code w} wide that separates the parts of a panel. */
    public static void groove(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, SHADOW);
        g.fill(x, y + 1, x + w, y + 2, LIGHT);
    }

    /**
     * A sunken bar filled from the left by {@code frac} (clamped to 0..1), shaded from {@code top}
     * at its top edge to {@code bottom} at its bottom edge.
     */
    public static void bar(GuiGraphics g, int x, int y, int w, int h, double frac, int top, int bottom) {
        well(g, x, y, w, h);
        double f = Double.isNaN(frac) ? 0 : Math.max(0, Math.min(1, frac));
        // The fill stays inside the well's 1 px border, so a 50 px bar fills at most 48 px.
        int filled = (int) Math.round((w - 2) * f);
        if (filled > 0) g.fillGradient(x + 1, y + 1, x + 1 + filled, y + h - 1, top, bottom);
    }

    /** A sunken 18 by 18 item slot. */
    public static void slot(GuiGraphics g, int x, int y) {
        well(g, x, y, 18, 18);
    }
}
