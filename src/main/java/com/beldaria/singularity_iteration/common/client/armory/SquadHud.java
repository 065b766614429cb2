/*
 * Draws the commander's squad overlay on the suit HUD: a status panel with one row per wingman,
 * and a marker for each wingman in this world. All data comes from SquadClient's last snapshot, so
 * the overlay disappears once that snapshot is 60 or more client ticks old. render checks every
 * gate first, then works out one partial tick and one animation clock that panel and edgeMarkers
 * share.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.FcsDraw;
import com.beldaria.singularity_iteration.common.client.suit.FcsProjection;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Squad status panel and wingman markers on the suit HUD, drawn only for a commander with units.
 */
public final class SquadHud {
    private SquadHud() { }

    /**
     * Indexed by the unit's engagement mode, 0 to 3; any other value is shown as "---".
     */
    private static final String[] MODE_SHORT = {"OFF", "DSP", "ESC", "FUL"};

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui
                || !FcsClientConfig.squadHud() || !FcsClientConfig.hudEnabled()) return;
        List<WingmanCommandPackets.Unit> units = SquadClient.units();
        if (!SquadClient.commander() || units.isEmpty()) return;
        // nothing is drawn while the command wheel is open
        if (mc.screen instanceof CommandWheelScreen) return;

        float partial = delta.getGameTimeDeltaPartialTick(false);
        // A continuous clock in ticks that drives the sine pulses.
        float t = SquadClient.ticks + partial;
        int w = g.guiWidth(), h = g.guiHeight();
        panel(g, player, units, h, t, partial);
        edgeMarkers(g, player, units, w, h, t, partial);
    }

    private static void panel(GuiGraphics g, LocalPlayer player, List<WingmanCommandPackets.Unit> units,
                              int h, float t, float partial) {
        int x = 10, rowH = 11, pw = 132;
        // The panel top sits at 38% of the screen height, and the panel grows 11 px per unit below
        // a 14 px header, so 3 units give 47 px.
        int y = (int) (h * 0.38f);
        int ph = 14 + units.size() * rowH;

        FcsDraw.panel(g, x, y, pw, ph, Component.translatable("gui.mio_icif.command.squad").getString(), 0x5CEBFF);
        boolean dl = SquadClient.datalink();
        FcsDraw.textRight(g, dl ? "DATALINK" : "DL OFF", x + pw - 4, y + 2,
                FcsDraw.argb(dl ? 0x6FF3D6 : 0x7A8A94, dl ? 0.8f + 0.2f * Mth.sin(t * 0.2f) : 0.7f), 0.45f);
        int cd = SquadClient.recallCooldown();
        if (cd > 0) {
            // Adding 19 before dividing by 20 rounds ticks up to whole seconds: 21 ticks shows 2s
            // and 20 shows 1s. The text sits 46 px left of the right edge so it clears the
            // datalink label.
            FcsDraw.textRight(g, String.format(Locale.ROOT, "QR %ds", (cd + 19) / 20), x + pw - 46, y + 2,
                    FcsDraw.argb(0x9B7CFF, 0.8f), 0.45f);
        }

        int ry = y + 13;
        WingmanCommandPackets.Unit selected = SquadClient.selectedUnit();
        for (WingmanCommandPackets.Unit u : units) {
            boolean sel = selected != null && selected.id().equals(u.id());
            // A negative mode has no mode colour and falls back to grey.
            int col = u.mode() >= 0 ? CommandWheelScreen.modeColor(u.mode()) : 0x8A96A0;

            if (sel) g.fill(x + 1, ry - 1, x + pw - 1, ry + rowH - 2, FcsDraw.argb(col, 0.18f));
            FcsDraw.text(g, SquadClient.label(u), x + 4, ry + 1, FcsDraw.argb(col, 1f), 0.55f);

            // A where value of 2 shows UNLOADED and any other nonzero value shows OTHER DIM. The
            // row still advances, so later rows keep their place.
            if (u.where() != 0) {
                // units not in this world only show where they are
                FcsDraw.text(g, u.where() == 2 ? "UNLOADED" : "OTHER DIM",
                        x + 22, ry + 1, FcsDraw.argb(0xFF9F4D, 0.9f), 0.5f);
                ry += rowH;
                continue;
            }

            // engagement mode, individual overrides flagged with an asterisk
            String mode = u.mode() >= 0 && u.mode() < MODE_SHORT.length ? MODE_SHORT[u.mode()] : "---";
            FcsDraw.text(g, mode + (u.individual() ? "*" : ""), x + 22, ry + 1,
                    FcsDraw.argb(col, 0.75f), 0.5f);

            // current order, plus how far off the anchor the wingman still is
            WingmanOrder o = SquadClient.order(u);
            Vec3 at = SquadClient.position(u, partial);
            String order;
            switch (o) {
                // With no order, state 1 reads RTB and every other state reads FORM.
                case NONE -> order = u.state() == 1 ? "RTB" : "FORM";
                case FOCUS -> order = "FOCUS";
                default -> {
                    Vec3 p = SquadClient.orderPoint(u);
                    // An order with no anchor counts as distance 0. The distance is added only
                    // past 6 blocks, so 12.4 shows the name followed by "12m".
                    double d = p == null ? 0 : at.distanceTo(p);
                    order = d > 6 ? String.format(Locale.ROOT, "%s %.0fm", o.name(), d) : o.name();
                }
            }
            float[] oc = CommandFx.orderColor(o);
            // orderColor gives channels from 0 to 1, which are scaled to 0 to 255 and packed into
            // RGB. NONE uses a fixed grey.
            FcsDraw.text(g, order, x + 44, ry + 1,
                    FcsDraw.argb(o == WingmanOrder.NONE ? 0x9AA8B0
                            : ((int) (oc[0] * 255) << 16 | (int) (oc[1] * 255) << 8 | (int) (oc[2] * 255)), 0.9f), 0.5f);

            // health bar
            int bx = x + 92, bw = 18;
            g.fill(bx, ry + 3, bx + bw, ry + 6, 0x60000000);
            // Health is clamped to 0 to 1 across an 18 px bar, so 0.5 fills 9 px. The bar turns
            // red below 0.35.
            g.fill(bx, ry + 3, bx + (int) (bw * Mth.clamp(u.health(), 0f, 1f)), ry + 6,
                    FcsDraw.argb(u.health() < 0.35f ? 0xFF5A4C : 0x5CFF9A, 0.9f));

            // The distance from the player in whole blocks.
            FcsDraw.textRight(g, String.format(Locale.ROOT, "%.0f", at.distanceTo(player.position())),
                    x + pw - 4, ry + 1, FcsDraw.argb(0xDFFBFF, 0.7f), 0.45f);
            ry += rowH;
        }
    }

    private static void edgeMarkers(GuiGraphics g, LocalPlayer player, List<WingmanCommandPackets.Unit> units,
                                    int w, int h, float t, float partial) {
        float margin = 18f;
        for (WingmanCommandPackets.Unit u : units) {
            if (u.where() != 0) continue;
            // Aims one block above the wingman's position, not at its feet.
            Vec3 at = SquadClient.position(u, partial).add(0, 1.0, 0);
            double dist = at.distanceTo(player.getEyePosition(partial));
            // Wingmen within 3 blocks of the eye get no marker.
            if (dist < 3) continue;
            int col = u.mode() >= 0 && u.mode() < WingmanMode.VALUES.length
                    ? CommandWheelScreen.modeColor(u.mode()) : 0x8A96A0;
            float[] p = FcsProjection.project(at);
            String label = String.format(Locale.ROOT, "%s %.0fm", SquadClient.label(u), dist);

            // The marker is drawn in place only when the projection exists and lands more than 18
            // px inside every screen edge. Otherwise the edge arrow is used.
            if (p != null && p[0] > margin && p[0] < w - margin && p[1] > margin && p[1] < h - margin) {
                // on screen, tracked at the unit itself
                float s = 5f;
                FcsDraw.brackets(g, p[0] - s, p[1] - s, s * 2, s * 2, 3f, 1f, FcsDraw.argb(col, 0.8f));
                FcsDraw.text(g, label, p[0] + s + 2, p[1] - 3, FcsDraw.argb(col, 0.8f), 0.45f);
            } else {
                // off screen, an arrow at the screen edge along the bearing
                float b = FcsProjection.bearing(at.x, at.y, at.z);
                // The arrow rides an ellipse inset by the margin. A bearing of 0 puts it top
                // centre at (w/2, 18), and positive bearings move it clockwise.
                float rx = w / 2f - margin, ry = h / 2f - margin;
                float ex = w / 2f + (float) Math.sin(b) * rx;
                float ey = h / 2f - (float) Math.cos(b) * ry;
                float sx = (float) Math.sin(b), sy = -(float) Math.cos(b);
                // A unit vector perpendicular to the bearing, used to spread the arrow's base.
                float px = -sy, py = sx;
                // The phase is offset by the entity id so arrows don't pulse in step. Alpha swings
                // between 0.3 and 1.0 of its base value.
                float pulse = 0.65f + 0.35f * Mth.sin(t * 0.25f + u.entityId());
                // The tip is 6 px outward along the bearing, and the 10 px wide base is 2 px
                // inward.
                FcsDraw.triangle(g, ex + sx * 6, ey + sy * 6,
                        ex - sx * 2 + px * 5, ey - sy * 2 + py * 5,
                        ex - sx * 2 - px * 5, ey - sy * 2 - py * 5,
                        FcsDraw.argb(col, 0.85f * pulse));
                // The label is centred 12 px inward from the edge point, so the arrow doesn't
                // cover it.
                FcsDraw.textCentered(g, label, ex - sx * 12, ey - sy * 12 - 3, FcsDraw.argb(col, 0.8f), 0.45f);
            }
        }
    }
}
