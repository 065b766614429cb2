package com.beldaria.singularity_iteration.common.client.suit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The FCS HUD's 2D drawing helpers, in GUI pixels with float coordinates and ARGB colours. Angles are radians
 * measured clockwise from up (a point at angle a and radius r sits at x = sin(a)·r, y = -cos(a)·r).
 * Shapes are filled as convex polygons, row by row.
 */
public final class FcsDraw {
    private FcsDraw() {}

    private static final float TAU = (float) (Math.PI * 2);

    /** The RGB colour with the alpha (0..1) as its top byte. */
    public static int argb(int rgb, float alpha) {
        // Alpha is clamped to 0..1 before scaling, so out-of-range input never spills into the
        // colour bits; 0.5 gives 128 (127.5 rounded).
        int a = Math.round(Math.max(0F, Math.min(1F, alpha)) * 255F);
        // The RGB's own top byte is masked off so it never mixes with the alpha.
        return a << 24 | rgb & 0xFFFFFF;
    }

    /** A filled convex quad, corners in order. */
    public static void quad(GuiGraphics g, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
        // A fully transparent colour draws nothing.
        if (argb >>> 24 == 0) return;
        float[] xs = {x0, x1, x2, x3}, ys = {y0, y1, y2, y3};
        int top = (int) Math.floor(Math.min(Math.min(y0, y1), Math.min(y2, y3)));
        int bottom = (int) Math.ceil(Math.max(Math.max(y0, y1), Math.max(y2, y3)));
        for (int row = top; row < bottom; row++) {
            // Each row is sampled at its pixel centre. left and right start inverted, so a row
            // that crosses no edge draws nothing.
            float y = row + 0.5F, left = Float.MAX_VALUE, right = -Float.MAX_VALUE;
            for (int i = 0; i < 4; i++) {
                float ax = xs[i], ay = ys[i], bx = xs[(i + 1) % 4], by = ys[(i + 1) % 4];
                // Skips edges the row centre does not cross, horizontal ones included, so the
                // division below never meets by == ay.
                if ((y < ay) == (y < by)) continue;
                float x = ax + (y - ay) / (by - ay) * (bx - ax);
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
            // Only the outermost crossings are kept, which is correct for convex shapes. Each row
            // is at least one pixel wide, so thin slivers still show.
            if (left <= right) g.fill(Math.round(left), row, Math.max(Math.round(left) + 1, Math.round(right)), row + 1, argb);
        }
    }

    public static void triangle(GuiGraphics g, float x0, float y0, float x1, float y1, float x2, float y2, int argb) {
        // The last corner repeats the third. The resulting zero-length edge is never crossed, so
        // the quad fills as a triangle.
        quad(g, x0, y0, x1, y1, x2, y2, x2, y2, argb);
    }

    /** A straight line of the given width. */
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, float width, int argb) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        // A line under 1e-4 long has no direction to take its width from, so it draws nothing.
        if (len < 1e-4F) return;
        // The half-width is laid along the unit normal, and the quad is the segment shifted both
        // ways. A horizontal line of width 2 at y0 spans y0 - 1 to y0 + 1.
        float nx = -dy / len * width / 2, ny = dx / len * width / 2;
        quad(g, x0 + nx, y0 + ny, x1 + nx, y1 + ny, x1 - nx, y1 - ny, x0 - nx, y0 - ny, argb);
    }

    /** A line broken into dashes of the given length, with gaps as long. */
    public static void dashed(GuiGraphics g, float x0, float y0, float x1, float y1, float dash, float width, int argb) {
        float dx = x1 - x0, dy = y1 - y0, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1e-4F || dash <= 0) return;
        // A dash starts every 2·dash, and the last is cut at the end. With len 10 and dash 3,
        // dashes run 0–3 and 6–9.
        for (float at = 0; at < len; at += dash * 2) {
            float end = Math.min(len, at + dash);
            line(g, x0 + dx * at / len, y0 + dy * at / len, x0 + dx * end / len, y0 + dy * end / len, width, argb);
        }
    }

    private static float px(float cx, float r, float a) { return cx + (float) Math.sin(a) * r; }
    private static float py(float cy, float r, float a) { return cy - (float) Math.cos(a) * r; }

    /**
     * Each segment covers about 3 pixels of arc, radii under 4 count as 4, and there are never
     * fewer than 2. A full circle of radius 10 takes ceil(2π·10/3) = 21 segments.
     */
    private static int steps(float r, float span) { return Math.max(2, (int) Math.ceil(Math.abs(span) * Math.max(r, 4F) / 3F)); }

    /** An arc of the circle from angle a0 to a1. */
    public static void arc(GuiGraphics g, float cx, float cy, float r, float a0, float a1, float width, int argb) {
        int n = steps(r, a1 - a0);
        for (int i = 0; i < n; i++) {
            float s = a0 + (a1 - a0) * i / n, e = a0 + (a1 - a0) * (i + 1) / n;
            line(g, px(cx, r, s), py(cy, r, s), px(cx, r, e), py(cy, r, e), width, argb);
        }
    }

    public static void circle(GuiGraphics g, float cx, float cy, float r, float width, int argb) {
        arc(g, cx, cy, r, 0F, TAU, width, argb);
    }

    /** A filled circle. */
    public static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        // A disc is a sector from radius 0, so each piece's two inner corners meet at the centre
        // and fill as a triangle.
        sector(g, cx, cy, 0F, r, 0F, TAU, argb);
    }

    /** A filled ring piece between two radii and two angles. */
    public static void sector(GuiGraphics g, float cx, float cy, float rIn, float rOut, float a0, float a1, int argb) {
        int n = steps(rOut, a1 - a0);
        for (int i = 0; i < n; i++) {
            float s = a0 + (a1 - a0) * i / n, e = a0 + (a1 - a0) * (i + 1) / n;
            quad(g, px(cx, rIn, s), py(cy, rIn, s), px(cx, rOut, s), py(cy, rOut, s),
                    px(cx, rOut, e), py(cy, rOut, e), px(cx, rIn, e), py(cy, rIn, e), argb);
        }
    }

    /** A ring cut into segs arcs, each lit for the duty fraction of its span, turned by phase radians. */
    public static void segRing(GuiGraphics g, float cx, float cy, float r, int segs, float duty, float phase, float width, int argb) {
        // The divisor is at least 1. With segs at 0 or below, the loop draws nothing.
        float span = TAU / Math.max(1, segs);
        // duty 1 closes each arc onto the next one; duty 0.5 lights half of each span.
        for (int i = 0; i < segs; i++) arc(g, cx, cy, r, phase + i * span, phase + i * span + span * duty, width, argb);
    }

    /** Corner brackets around the box, each arm len long. */
    public static void brackets(GuiGraphics g, float x, float y, float w, float h, float len, float width, int argb) {
        float r = x + w, b = y + h;
        line(g, x, y, x + len, y, width, argb);
        line(g, x, y, x, y + len, width, argb);
        line(g, r, y, r - len, y, width, argb);
        line(g, r, y, r, y + len, width, argb);
        line(g, x, b, x + len, b, width, argb);
        line(g, x, b, x, b - len, width, argb);
        line(g, r, b, r - len, b, width, argb);
        line(g, r, b, r, b - len, width, argb);
    }

    /** A HUD panel: dark backing, a frame in the colour and the title on its top edge. */
    public static void panel(GuiGraphics g, float x, float y, float w, float h, String title, int rgb) {
        quad(g, x, y, x + w, y, x + w, y + h, x, y + h, argb(0x02080E, 0.72F));
        // Bracket arms are capped at 6 and at half the shorter side, so opposite arms can meet but
        // never cross.
        brackets(g, x, y, w, h, Math.min(6F, Math.min(w, h) / 2), 1F, argb(rgb, 0.9F));
        // The top rule is inset by 6 at each end, the longest a bracket arm gets.
        line(g, x + 6, y, x + w - 6, y, 0.6F, argb(rgb, 0.35F));
        if (!title.isEmpty()) text(g, title, x + 4, y + 3, argb(rgb, 1F), 0.75F);
    }

    public static float width(String text, float scale) {
        return Minecraft.getInstance().font.width(text) * scale;
    }

    /** Text with its top-left corner at x, y, at the scale. */
    public static void text(GuiGraphics g, String text, float x, float y, int argb, float scale) {
        // Scaling happens about the translated corner, so x, y stay the text's top-left at any
        // scale. The pose is restored afterwards.
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        g.pose().scale(scale, scale, 1F);
        g.drawString(Minecraft.getInstance().font, text, 0, 0, argb, false);
        g.pose().popPose();
    }

    public static void textRight(GuiGraphics g, String text, float x, float y, int argb, float scale) {
        // The text's right edge lands on x, measured with the scaled width.
        text(g, text, x - width(text, scale), y, argb, scale);
    }

    public static void textCentered(GuiGraphics g, String text, float x, float y, int argb, float scale) {
        text(g, text, x - width(text, scale) / 2, y, argb, scale);
    }
}
