/*
 * Draws the nano-suit overlay around the crosshair each frame from the synced core state in
 * NanoClient.sync, plus a separate ARC discharge chip for a propulsion core. render draws that
 * chip first and stops unless the sync is online. After that it draws full-screen cues, a reserve
 * arc left of the crosshair, a heat arc to its right, two skill chips, the HF sync bar, passive
 * tags and the recon bar. Arc positions use x = cx + sin(angle)·r and y = cy − cos(angle)·r, so 0
 * rad points up and angles grow clockwise on screen. An eased opacity, kept in static fields
 * between frames along with the last reserve and heat, scales most elements so the overlay dims
 * when idle.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.FcsDraw;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.core.CoreConfig;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.NanoConfig;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * 纳米战甲 HUD：储备/热量表盘、技能芯片、HF 同步条、被动标签、屏幕提示与核心放电芯片。
 * 空闲一段时间后整体淡出，有变化或操作时恢复。
 */
public final class NanoHud {
    /**
     * Plain 0xRRGGBB colors; each draw pairs one with an opacity through FcsDraw.argb.
     */
    private static final int CYAN = 0x5CEBFF;
    private static final int AMBER = 0xFFB347;
    private static final int RED = 0xFF3B30;
    private static final int VIOLET = 0xB98CFF;
    private static final int ELECTRIC = 0x7FB2FF;

    private NanoHud() {
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn when there is no local player, the GUI is hidden, or either client
        // switch for this overlay is off.
        if (player == null || mc.options.hideGui || !FcsClientConfig.nanoHud() || !FcsClientConfig.hudEnabled()) {
            return;
        }
        // Drawn before the online check, so the ARC chip still shows without a live nano sync; it
        // also ignores the fading opacity.
        coreBurstChip(g, player, delta);
        NanoPackets.CoreSync s = NanoClient.sync;
        if (s == null || !s.online()) {
            return;
        }
        float partial = delta.getGameTimeDeltaPartialTick(false);
        // HUD clock in client ticks plus the partial tick, so pulses move smoothly between ticks;
        // the "since" values below are measured against it.
        float t = NanoClient.ticks + partial;
        int w = g.guiWidth();
        int h = g.guiHeight();
        float cx = w / 2f;
        float cy = h / 2f;

        screenCues(g, s, t, w, h);

        // Busy keeps the HUD fully opaque: reserve under 99.5, heat above 0.5, an active cooldown
        // or timed effect, HF sync, or under 40 ticks since a use or denial in either slot.
        boolean busy = s.reserve() < 99.5f || s.heat() > 0.5f || s.primaryCooldown() > 0
                || s.secondaryCooldown() > 0 || s.camoTicks() > 0 || s.meshTicks() > 0
                || s.reconTicks() > 0 || NanoClient.hfSync
                || (t - NanoClient.usedAt[0]) < 40f || (t - NanoClient.usedAt[1]) < 40f
                /* 拒绝提示显示期间也不淡出 */
                || (t - NanoClient.deniedAt[0]) < 40f || (t - NanoClient.deniedAt[1]) < 40f;
        // A move of more than 0.2 in reserve or heat since the last frame restarts the 60-tick
        // hold; the -1 start values make the first frame count as a change for any reserve or heat
        // of 0 or more.
        if (Math.abs(s.reserve() - lastReserve) > 0.2f || Math.abs(s.heat() - lastHeat) > 0.2f) {
            lastChange = NanoClient.ticks;
        }
        lastReserve = s.reserve();
        lastHeat = s.heat();
        float target = busy || (NanoClient.ticks - lastChange) < 60 ? 1f : 0.38f;
        // Closes 8% of the remaining gap per frame, so fade speed follows frame rate; from 1
        // toward 0.38 the first frame gives 1 − 0.62·0.08 = 0.9504.
        alpha += (target - alpha) * 0.08f;
        float a = alpha;

        // --- 储备弧：准星左侧 ---
        float r = 17f;
        // The reserve arc runs 200° to 340°, lower-left up to upper-left; the heat arc runs 160°
        // to 20°, lower-right up to upper-right, so both fill upward.
        float l0 = (float) Math.toRadians(200), l1 = (float) Math.toRadians(340);
        float h0 = (float) Math.toRadians(160), h1 = (float) Math.toRadians(20);
        int segs = 14;
        // The fill and numbers use these displayed values from NanoClient, while cost markers and
        // chip readiness read the raw synced reserve.
        float shownReserve = NanoClient.SHOWN_RESERVE.get(partial, s.reserve());
        float shownHeat = NanoClient.SHOWN_HEAT.get(partial, s.heat());
        float res = Mth.clamp(shownReserve / 100f, 0f, 1f);
        // Each arc draws twice: a faint full-length track, then the filled part at 0.9 opacity
        // over it.
        segmented(g, cx, cy, r, l0, l1, segs, 1f, 2.2f, FcsDraw.argb(CYAN, 0.16f * a));
        segmented(g, cx, cy, r, l0, l1, segs, res, 2.2f, FcsDraw.argb(CYAN, 0.90f * a));
        String vk = NanoClient.keyLabel(NanoClient.PRIMARY_KEY, "V");
        String bk = NanoClient.keyLabel(NanoClient.SECONDARY_KEY, "B");
        costMarker(g, cx, cy, r, l0, l1, s.primaryKey(), vk, a, s.reserve());
        costMarker(g, cx, cy, r, l0, l1, s.secondaryKey(), bk, a, s.reserve());
        // --- 热量弧：准星右侧 ---
        float heat = Mth.clamp(shownHeat / Math.max(1f, s.heatCap()), 0f, 1f);
        // Overheat forces red; otherwise red above 70% of the cap, amber above 40%, cyan below.
        int heatCol = s.overheated() ? RED : (heat > 0.7f ? RED : (heat > 0.4f ? AMBER : CYAN));
        // While overheated, the heat fill and text pulse between 0.1 and 1.0 opacity, and the fill
        // shows full whatever the current heat.
        float pulse = s.overheated() ? 0.55f + 0.45f * (float) Math.sin(t * 0.6f) : 1f;
        segmented(g, cx, cy, r, h0, h1, segs, 1f, 2.2f, FcsDraw.argb(heatCol, 0.14f * a));
        segmented(g, cx, cy, r, h0, h1, segs, s.overheated() ? 1f : heat, 2.2f, FcsDraw.argb(heatCol, 0.90f * a * pulse));
        if (s.heat() > 0.5f) /* 有热量时沿热量弧上升的微粒 */
        for (int k = 0; k < 3; k++) {
            // Three triangles a third of a cycle apart; u wraps every 1/0.03 ≈ 33 ticks, carrying
            // each from angle h1 toward h0 at radius r + 4.5 and fading as u nears 1.
            float u = (t * 0.03f + k / 3f) % 1f;
            float ang = Mth.lerp(u, h1, h0);
            float x = cx + (float) Math.sin(ang) * (r + 4.5f), y = cy - (float) Math.cos(ang) * (r + 4.5f);
            FcsDraw.triangle(g, x - 1.6f, y - 1.2f, x + 1.6f, y - 1.2f, x, y + 1.4f,
                    FcsDraw.argb(0x9FE7FF, 0.7f * a * (1f - u)));
        }
        if (s.overheated()) { // 过热恢复阈值刻度
            // Marks resumeHeat as a fraction of the cap along the same 160°→20° sweep as the fill,
            // as a tick from r − 3 to r + 3; the cap is floored at 1 to avoid dividing by zero.
            float resume = s.resumeHeat() / Math.max(1f, s.heatCap());
            float ang = Mth.lerp(resume, h0, h1);
            FcsDraw.line(g, cx + (float) Math.sin(ang) * (r - 3), cy - (float) Math.cos(ang) * (r - 3),
                    cx + (float) Math.sin(ang) * (r + 3), cy - (float) Math.cos(ang) * (r + 3), 1f, FcsDraw.argb(0xFFFFFF, 0.9f * a));
        }
        // Values round to whole numbers padded to two digits, e.g. 7.4 gives "RSV 07"; reserve
        // text is right-aligned left of the arc, heat text left-aligned right of it.
        FcsDraw.textRight(g, String.format(Locale.ROOT, "RSV %02d", Math.round(shownReserve)), cx - r - 5, cy + 9f, FcsDraw.argb(CYAN, 0.85f * a), 0.5f);
        String heatText = s.overheated() ? "VENT" : String.format(Locale.ROOT, "HEAT %02d", Math.round(shownHeat));
        FcsDraw.text(g, heatText, cx + r + 5, cy + 9f, FcsDraw.argb(heatCol, 0.85f * a * pulse), 0.5f);

        // --- 技能芯片 ---
        chip(g, cx - 30, cy + 22f, 0, s.primaryKey(), s.primaryCooldown(), s.primaryCooldownMax(), s, t, a, vk);
        // Slot 0 sits 30 px left of center, slot 1 30 px right; the slot index picks the per-slot
        // use and denial entries in NanoClient.
        chip(g, cx + 30, cy + 22f, 1, s.secondaryKey(), s.secondaryCooldown(), s.secondaryCooldownMax(), s, t, a, bk);
        /* HF 同步条 */
        if (NanoClient.hfSync) hfSync(g, cx, cy - 27f, t, a);
        passives(g, player, cx, cy + 31f, a, s);
        /* 侦察：目标计数与剩余时间条 */
        if (s.reconTicks() > 0) {
            // Fraction of recon time left, with reconMax floored at 1; the 44 px bar shrinks with
            // it, and its dark track ignores the HUD fade.
            float k = s.reconTicks() / (float) Math.max(1, s.reconMax());
            float y = cy - 40f;
            FcsDraw.textCentered(g, String.format(Locale.ROOT, "RECON  %d CONTACTS", NanoFx.reconCount()),
                    cx, y - 6f, FcsDraw.argb(0x64FFDA, 0.9f * a), 0.5f);
            g.fill((int) (cx - 22), (int) y, (int) (cx + 22), (int) y + 1, FcsDraw.argb(0x061016, 0.5f));
            g.fill((int) (cx - 22), (int) y, (int) (cx - 22 + 44 * k), (int) y + 1, FcsDraw.argb(0x64FFDA, 0.85f * a));
        }
        g.flush();
    }

    /**
     * Fade state shared across frames: alpha is the current opacity factor, and
     * lastReserve/lastHeat are what the next frame compares against.
     */
    private static float alpha = 1f, lastReserve = -1f, lastHeat = -1f;
    /**
     * Client tick of the latest reserve or heat change; render holds full opacity for 60 ticks
     * after it.
     */
    private static int lastChange = 0;

    /**
     * Holds the time of the last self-triggered EMP, which screenCues compares with the HUD clock.
     */
    static final class NanoFxEmpClock {
        /**
         * At -100 the 0–10 tick flash window in screenCues covers clock values -100 to -90, so it
         * stays off for a clock at 0 or above.
         */
        static int last = -100;

        static float lastSelfEmp() {
            return last;
        }
    }

    /**
     * Splits the arc from a0 to a1 into segs equal steps, draws each over 72% of its step to leave
     * gaps, and lights fill of them; a0 > a1 gives a negative step and walks backward, as on the
     * heat arc. fill is not clamped here, so callers clamp it.
     */
    private static void segmented(GuiGraphics g, float cx, float cy, float r, float a0, float a1,
                                  int segs, float fill, float width, int argb) {
        if (fill <= 0f) {
            return;
        }
        float span = a1 - a0;
        float step = span / segs;
        // Segments touched; the 0.0001 stops a product a hair above a whole number from adding an
        // empty extra segment. With 14 segments, fill 0.3 gives 4.2, so 5 segments.
        int full = (int) Math.ceil(fill * segs - 0.0001f);
        for (int i = 0; i < full; i++) {
            float s0 = a0 + i * step, s1 = s0 + step * 0.72f;
            if (i == full - 1) { // 最后一段按小数画
                // Fractional rest of the last segment: for 4.2 the fifth is drawn at 0.2 of its
                // 72% length; fill 0.5 gives seven whole segments, since the seventh part is 1.
                float part = fill * segs - i;
                s1 = s0 + step * 0.72f * Math.min(1f, part);
            }
            FcsDraw.arc(g, cx, cy, r, s0, s1, width, argb);
        }
    }

    /**
     * 储备弧上的技能耗量刻度与键名；储备不足以释放时标红。
     */
    private static void costMarker(GuiGraphics g, float cx, float cy, float r, float a0, float a1,
                                   String key, String label, float a, float reserve) {
        // No marker without a known burst cost. The tick sits cost/100 along the arc, e.g. cost 30
        // on the reserve arc is 200° + 0.3·140° = 242°, with the key name at r + 9; it turns red
        // when the synced reserve is below the cost.
        int cost = cost(key);
        if (cost <= 0) {
            return;
        }
        float ang = Mth.lerp(cost / 100f, a0, a1);
        boolean ok = reserve >= cost;
        int col = ok ? 0xFFFFFF : RED;
        float x0 = cx + (float) Math.sin(ang) * (r + 2), y0 = cy - (float) Math.cos(ang) * (r + 2);
        float x1 = cx + (float) Math.sin(ang) * (r + 6), y1 = cy - (float) Math.cos(ang) * (r + 6);
        FcsDraw.line(g, x0, y0, x1, y1, 0.8f, FcsDraw.argb(col, 0.8f * a));
        FcsDraw.textCentered(g, label, cx + (float) Math.sin(ang) * (r + 9),
                cy - (float) Math.cos(ang) * (r + 9) - 2f, FcsDraw.argb(col, 0.75f * a), 0.45f);
    }

    /**
     * Reserve cost from NanoConfig's burst spec; an unknown id or a module without a spec gives 0,
     * which skips the marker and reduces chip's reserve check to reserve >= 0.
     */
    private static int cost(String key) {
        SuitModuleType t = SuitModuleType.byId(key);
        if (t == null) {
            return 0;
        }
        SuitBurstSpec b = NanoConfig.burst(t);
        return b == null ? 0 : b.reserveCost();
    }

    /**
     * Fits the key name into the 7 px key box: 6.6 over its width at scale 1, capped at max. A 6
     * px name gives 1.1, capped to 0.5; a 22 px name gives 0.3.
     */
    static float keyScale(String keyName, float max) {
        return Math.min(max, 6.6f / Math.max(1f, FcsDraw.width(keyName, 1f)));
    }

    /**
     * 芯片上显示的 4 字符以内缩写；未知模块取 id 路径前 4 个字符。
     */
    static String label(String key) {
        // Known modules map to fixed codes; other ids keep the part after the first colon, cut to
        // four characters and uppercased, so "mod:overdrive" becomes "OVER". An empty key shows
        // dashes.
        SuitModuleType t = SuitModuleType.byId(key);
        if (t == SuitModuleType.PHASE_JUMP_DRIVE) return "BLNK";
        if (t == SuitModuleType.PHASE_MODULATOR) return "PHAS";
        if (t == SuitModuleType.DEFLECTOR) return "FELD";
        if (t == SuitModuleType.BEHAVIOR_PREDICTOR) return "TIME";
        if (t == SuitModuleType.ENTANGLEMENT_RELAY) return "VOLY";
        if (t == SuitModuleType.MYOFIBER) return "DASH";
        if (t == SuitModuleType.EMP_EMITTER) return "EMP";
        if (t == SuitModuleType.OPTICAL_CAMO) return "CAMO";
        if (t == SuitModuleType.KINETIC_MESH) return "MESH";
        if (t == SuitModuleType.RECON_CLOUD) return "SCAN";
        if (key.isEmpty()) return "----";
        String path = key.contains(":") ? key.substring(key.indexOf(':') + 1) : key;
        return path.length() > 4 ? path.substring(0, 4).toUpperCase(Locale.ROOT) : path.toUpperCase(Locale.ROOT);
    }

    /**
     * Order matters: deflector and behavior predictor keep fixed colors even as quantum action
     * keys, other quantum action keys take the module's own color, and anything unmatched, unknown
     * ids included, falls back to the same violet as VIOLET.
     */
    static int color(String key) {
        SuitModuleType t = SuitModuleType.byId(key);
        if (t == SuitModuleType.DEFLECTOR) return 0x5AB8FF;
        if (t == SuitModuleType.BEHAVIOR_PREDICTOR) return 0xC77DFF;
        /* 量子动作沿用模块自身颜色 */
        if (t != null && QuantumActions.isActionKey(key)) {
            return t.color();
        }
        if (t == SuitModuleType.KINETIC_MESH) return 0xFFB300;
        if (t == SuitModuleType.RECON_CLOUD) return 0x64FFDA;
        return t == SuitModuleType.EMP_EMITTER ? 0x7FB2FF
                : t == SuitModuleType.OPTICAL_CAMO ? 0xBFF6FF
                : t == SuitModuleType.MYOFIBER ? 0x3DFFB4
                : 0xB98CFF;
    }

    /**
     * Draws one 30×11 chip centered on (x, y); cd and cdMax are in ticks, and slot picks which
     * NanoClient use time, denial time and denial reason apply.
     */
    static void chip(GuiGraphics g, float x, float y, int slot, String key, int cd, int cdMax,
                     NanoPackets.CoreSync s, float t, float a, String keyName) {
        float w = 30f, hgt = 11f;
        float x0 = x - w / 2f, y0 = y - hgt / 2f;
        // An empty key draws a gray, dimmed chip that is never ready.
        boolean empty = key.isEmpty();
        int col = empty ? 0x6A7A86 : color(key);
        // Quantum action keys use QuantumClient's readiness and toggle checks; in camoOn, && binds
        // before ||, so it reads as active camo or a quantum key that can toggle off.
        boolean quantum = QuantumActions.isActionKey(key);
        /* 迷彩生效中或量子动作可关闭时显示 OFF */
        boolean camoOn = SuitModuleType.byId(key) == SuitModuleType.OPTICAL_CAMO && s.camoTicks() > 0
                || (quantum && QuantumClient.togglesOff(key));
        boolean meshOn = SuitModuleType.byId(key) == SuitModuleType.KINETIC_MESH && s.meshTicks() > 0;
        boolean ready = !empty && (quantum
                ? QuantumClient.ready(key, cd)
                : cd <= 0 && !s.overheated() && s.reserve() >= cost(key));
        float sinceDeny = t - NanoClient.deniedAt[slot];
        float sinceUse = t - NanoClient.usedAt[slot];
        // For 8 ticks after a denial the chip shakes sideways by a sine whose amplitude (8 −
        // since)·0.35 starts at 2.8 px and decays to 0.
        float shake = sinceDeny < 8f ? (float) Math.sin(sinceDeny * 3.2f) * (8f - sinceDeny) * 0.35f : 0f;
        x0 += shake;
        /* 机身：左上与右下切角 */
        int body = FcsDraw.argb(0x061016, 0.62f * a);
        FcsDraw.quad(g, x0 + 3, y0, x0 + w, y0, x0 + w, y0 + hgt - 3, x0 + 3, y0 + hgt - 3, body);
        FcsDraw.quad(g, x0, y0 + 3, x0 + 3, y0 + 3, x0 + 3, y0 + hgt, x0, y0 + hgt, body);
        FcsDraw.triangle(g, x0, y0 + 3, x0 + 3, y0, x0 + 3, y0 + 3, body);
        FcsDraw.quad(g, x0 + 3, y0 + hgt - 3, x0 + w - 3, y0 + hgt - 3, x0 + w - 3, y0 + hgt, x0 + 3, y0 + hgt, body);
        FcsDraw.triangle(g, x0 + w - 3, y0 + hgt - 3, x0 + w, y0 + hgt - 3, x0 + w - 3, y0 + hgt, body);

        if (cd > 0 && cdMax > 0) {
            // Cooldown progress: cd 30 of cdMax 120 gives k = 0.75, a bar three quarters across;
            // the readout divides ticks by 20, so 30 shows "1.5".
            float k = 1f - Mth.clamp(cd / (float) cdMax, 0f, 1f);
            g.fill((int) (x0 + 1), (int) (y0 + hgt - 2), (int) (x0 + 1 + (w - 2) * k), (int) (y0 + hgt - 1), FcsDraw.argb(col, 0.8f * a));
            FcsDraw.textRight(g, String.format(Locale.ROOT, "%.1f", cd / 20f), x0 + w - 2, y0 - 6, FcsDraw.argb(0xFFFFFF, 0.7f * a), 0.45f);
        }
        // A ready chip's outline pulses between 0.2 and 1.0 opacity, otherwise 0.35; active camo
        // or mesh holds 0.9, and for 10 ticks after a denial the outline is red.
        float edgeA = ready ? 0.6f + 0.4f * (float) Math.sin(t * 0.25f) : 0.35f;
        if (camoOn || meshOn) edgeA = 0.9f;
        int edge = FcsDraw.argb(sinceDeny < 10f ? RED : col, edgeA * a);
        FcsDraw.line(g, x0 + 3, y0, x0 + w, y0, 0.8f, edge);
        FcsDraw.line(g, x0 + w, y0, x0 + w, y0 + hgt - 3, 0.8f, edge);
        FcsDraw.line(g, x0 + w, y0 + hgt - 3, x0 + w - 3, y0 + hgt, 0.8f, edge);
        FcsDraw.line(g, x0 + w - 3, y0 + hgt, x0, y0 + hgt, 0.8f, edge);
        FcsDraw.line(g, x0, y0 + hgt, x0, y0 + 3, 0.8f, edge);
        FcsDraw.line(g, x0, y0 + 3, x0 + 3, y0, 0.8f, edge);

        // 键位方块：键名按宽度缩放以放进方块
        g.fill((int) x0 + 2, (int) y0 + 2, (int) x0 + 9, (int) y0 + 9, FcsDraw.argb(col, (empty ? 0.25f : 0.85f) * a));
        // Smaller key scales shift the name down by (0.5 − ks)·4 to keep it vertically centered;
        // ks 0.3 moves it 0.8 px.
        float ks = keyScale(keyName, 0.5f);
        FcsDraw.textCentered(g, keyName, x0 + 5.5f, y0 + 3.2f + (0.5f - ks) * 4f, FcsDraw.argb(0x041014, 0.95f * a), ks);
        FcsDraw.text(g, camoOn ? "OFF" : label(key), x0 + 11f, y0 + 3.2f, FcsDraw.argb(ready || camoOn ? 0xEAF6FF : 0x8A9AA6, 0.95f * a), 0.5f);

        // For 8 ticks after a use, corner brackets grow up to 3 px outward on each side while
        // fading.
        if (sinceUse < 8f) {
            float k = sinceUse / 8f;
            FcsDraw.brackets(g, x0 - 3 * k, y0 - 3 * k, w + 6 * k, hgt + 6 * k, 3, 0.8f, FcsDraw.argb(col, (1f - k) * a));
        }
        // 拒绝：红叉、抖动与原因词
        if (sinceDeny < 16f) {
            // The red cross and reason text fade linearly over 16 ticks after a denial.
            float k = 1f - sinceDeny / 16f;
            FcsDraw.line(g, x0 + 1, y0 + 1, x0 + w - 1, y0 + hgt - 1, 1f, FcsDraw.argb(RED, 0.8f * k * a));
            FcsDraw.line(g, x0 + 1, y0 + hgt - 1, x0 + w - 1, y0 + 1, 1f, FcsDraw.argb(RED, 0.8f * k * a));
            // Codes 1–10 have their own words; 0 and any other code show NO UNIT.
            String why = switch (NanoClient.deniedReason[slot]) {
                case 1 -> "OFFLINE";
                case 2 -> "OVERHEAT";
                case 3 -> "COOLDOWN";
                case 4 -> "LOW RSV";
                case 5 -> "CONFLICT";
                case 6 -> "DECOHERENT";
                case 7 -> "LOW COH";
                case 8 -> "NO PATH";
                case 9 -> "NO TARGET";
                case 10 -> "NO WINGMAN";
                default -> "NO UNIT";
            };
            FcsDraw.textCentered(g, why, x + shake, y0 + hgt + 2f, FcsDraw.argb(RED, k * a), 0.45f);
        }
    }

    /**
     * Opens from the center to 44 px wide over 6 whole ticks after hfSyncSince; the waveform,
     * labels and level pips appear only once fully open.
     */
    private static void hfSync(GuiGraphics g, float cx, float y, float t, float a) {
        float since = NanoClient.ticks - NanoClient.hfSyncSince;
        float in = Mth.clamp(since / 6f, 0f, 1f);
        float w = 44f * in, x0 = cx - w / 2f;
        g.fill((int) x0, (int) y - 4, (int) (x0 + w), (int) y + 4, FcsDraw.argb(0x06101A, 0.55f * a));
        FcsDraw.line(g, x0, y - 4, x0 + w, y - 4, 0.6f, FcsDraw.argb(ELECTRIC, 0.7f * a));
        FcsDraw.line(g, x0, y + 4, x0 + w, y + 4, 0.6f, FcsDraw.argb(ELECTRIC, 0.7f * a));
        if (in < 1f) {
            return;
        }
        FcsDraw.text(g, "HF", x0 + 2, y - 2.4f, FcsDraw.argb(0xEAF6FF, 0.95f * a), 0.5f);
        float px = 0, py = 0;
        // 27 points 1 px apart from x0 + 12 join into 26 pieces; each height is a moving sine of
        // amplitude 2.4, scaled by a faster sine between 0.6 and 1.0.
        for (int i = 0; i <= 26; i++) { // 波形：两组正弦叠加
            float x = x0 + 12 + i;
            float v = (float) Math.sin(i * 1.4f + t * 2.9f) * 2.4f * (0.8f + 0.2f * (float) Math.sin(t * 7.1f + i));
            if (i > 0) {
                FcsDraw.line(g, px, py, x, y + v, 0.6f, FcsDraw.argb(ELECTRIC, 0.9f * a));
            }
            px = x;
            py = y + v;
        }
        FcsDraw.text(g, "SYNC", x0 + w + 2, y - 2.4f, FcsDraw.argb(ELECTRIC, 0.8f * a), 0.45f);
        // Pips light left to right while i < hfLevel; 0 or less lights none, 3 or more lights all.
        for (int i = 0; i < 3; i++) {
            boolean on = i < NanoClient.hfLevel;
            g.fill((int) (x0 + w + 2 + i * 4), (int) y + 3, (int) (x0 + w + 5 + i * 4), (int) y + 5,
                    FcsDraw.argb(on ? ELECTRIC : 0x2A3A50, (on ? 0.95f : 0.6f) * a));
        }
    }

    /**
     * 底部一行：已激活被动模块的标签（二级及以上带下划线）与发电收入。
     */
    private static void passives(GuiGraphics g, LocalPlayer player, float cx, float y, float a, NanoPackets.CoreSync s) {
        // Collects active passives in PASSIVE order, then lays out in two passes: the first sums
        // each tag's width plus a 4 px gap, and the income text if any; the second draws from cx −
        // total/2 to center the row.
        List<SuitModuleType> on = new ArrayList<>();
        for (SuitModuleType t : PASSIVE) {
            if (NanoSuit.active(player, t)) {
                on.add(t);
            }
        }
        if (on.isEmpty() && s.generated() <= 0) {
            return;
        }
        float scale = 0.42f;
        float total = 0;
        for (SuitModuleType t : on) {
            total += FcsDraw.width(tag(t), scale) + 4;
        }
        // Income shows only for positive generation, as "+", the value and " EU/s", in yellow
        // after the tags.
        String income = s.generated() > 0 ? "+" + s.generated() + " EU/s" : "";
        if (!income.isEmpty()) {
            total += FcsDraw.width(income, scale) + 4;
        }
        float x = cx - total / 2f;
        for (SuitModuleType t : on) {
            String tag = tag(t);
            float tw = FcsDraw.width(tag, scale);
            FcsDraw.text(g, tag, x, y, FcsDraw.argb(t.color(), 0.75f * a), scale);
            // Tier 2 or higher adds a violet underline spanning the tag's width.
            if (SuitModules.tier(player, t) >= 2) {
                g.fill((int) x, (int) (y + 4.5f), (int) Math.ceil(x + tw), (int) (y + 5.5f), FcsDraw.argb(VIOLET, 0.85f * a));
            }
            x += tw + 4;
        }
        if (!income.isEmpty()) {
            FcsDraw.text(g, income, x, y, FcsDraw.argb(0xFFEE58, 0.85f * a), scale);
        }
    }

    /**
     * Passive modules for the bottom row; this order is their left-to-right order.
     */
    private static final SuitModuleType[] PASSIVE = {
            SuitModuleType.THERMOREGULATOR, SuitModuleType.TOXIN_FILTER, SuitModuleType.GECKO_SETAE,
            SuitModuleType.SHOCK_GEL, SuitModuleType.HEAT_SINK_FINS, SuitModuleType.THERMAL_CAMO,
            SuitModuleType.JAMMER, SuitModuleType.SELF_REPAIR, SuitModuleType.HYDROPHOBIC,
            SuitModuleType.KINETIC_GENERATOR, SuitModuleType.SOLAR_SKIN};

    /**
     * Short tags for the passives; any other type falls back to its uppercased id.
     */
    private static String tag(SuitModuleType t) {
        return switch (t) {
            case THERMOREGULATOR -> "THRM";
            case TOXIN_FILTER -> "TOX";
            case GECKO_SETAE -> "GRIP";
            case SHOCK_GEL -> "GEL";
            case HEAT_SINK_FINS -> "FINS";
            case THERMAL_CAMO -> "IR";
            case JAMMER -> "JAM";
            case SELF_REPAIR -> "RPR";
            case HYDROPHOBIC -> "HYD";
            case KINETIC_GENERATOR -> "KGEN";
            case SOLAR_SKIN -> "SOL";
            default -> t.id().toUpperCase(Locale.ROOT);
        };
    }

    /**
     * f combines the nano effect and flash scale settings and scales the vignettes, scan line,
     * dash lines, EMP flash and overheat border; the camo and mesh timer bars use neither f nor
     * the HUD fade.
     */
    private static void screenCues(GuiGraphics g, NanoPackets.CoreSync s, float t, int w, int h) {
        float f = FcsClientConfig.nanoFx() * FcsClientConfig.flashScale();
        // camoTicks counts up here: the vignette fades in over its first 10 ticks, and the bar and
        // readout show what is left of camoMax.
        if (s.camoTicks() > 0) {
            float k = Mth.clamp(s.camoTicks() / 10f, 0f, 1f); // 迷彩边缘暗角随开启淡入
            // Vignette depth grows to 26 px; each 1 px ring, 2 px apart, is drawn on all four
            // edges and fades toward the inside.
            int edge = (int) (26 * k);
            for (int i = 0; i < edge; i += 2) {
                float aa = 0.10f * k * (1f - i / (float) edge) * f;
                int c = FcsDraw.argb(CYAN, aa);
                g.fill(i, i, w - i, i + 1, c);
                g.fill(i, h - i - 1, w - i, h - i, c);
                g.fill(i, i, i + 1, h - i, c);
                g.fill(w - i - 1, i, w - i, h - i, c);
            }
            // A faint line sweeps down 3 px per tick, wrapping at the screen height.
            int band = (int) ((t * 3f) % h);
            g.fill(0, band, w, band + 1, FcsDraw.argb(CYAN, 0.05f * f)); // 扫描线
            // 迷彩进度条
            float left = 1f - Mth.clamp(s.camoTicks() / (float) Math.max(1, s.camoMax()), 0f, 1f);
            // Example: camoMax 200 and camoTicks 50 give a bar 0.75 full and "7.5s".
            float cx = w / 2f, y = h / 2f + 34f;
            g.fill((int) (cx - 24), (int) y, (int) (cx + 24), (int) y + 2, FcsDraw.argb(0x061016, 0.5f));
            g.fill((int) (cx - 24), (int) y, (int) (cx - 24 + 48 * left), (int) y + 2, FcsDraw.argb(0xBFF6FF, 0.85f));
            FcsDraw.textCentered(g, String.format(Locale.ROOT, "OPTICAL CAMO  %.1fs", (s.camoMax() - s.camoTicks()) / 20f),
                    cx, y + 4f, FcsDraw.argb(0xBFF6FF, 0.85f), 0.5f);
        }
        // 动能网格剩余时间条
        if (s.meshTicks() > 0) {
            // meshTicks is read as time left: the bar shrinks with it and the readout is meshTicks
            // / 20 seconds. The amber vignette is a fixed 10 px on top and bottom only.
            float left = s.meshTicks() / (float) Math.max(1, s.meshMax());
            float cx = w / 2f, y = h / 2f + 38f;
            g.fill((int) (cx - 24), (int) y, (int) (cx + 24), (int) y + 2, FcsDraw.argb(0x161006, 0.5f));
            g.fill((int) (cx - 24), (int) y, (int) (cx - 24 + 48 * left), (int) y + 2, FcsDraw.argb(0xFFB300, 0.9f));
            FcsDraw.textCentered(g, String.format(Locale.ROOT, "KINETIC MESH  %.1fs", s.meshTicks() / 20f),
                    cx, y + 4f, FcsDraw.argb(0xFFD180, 0.85f), 0.5f);
            // 上下边缘琥珀色暗角
            int edge = 10;
            for (int i = 0; i < edge; i += 2) {
                int c = FcsDraw.argb(0xFFB300, 0.06f * (1f - i / (float) edge) * f);
                g.fill(i, i, w - i, i + 1, c);
                g.fill(i, h - i - 1, w - i, h - i, c);
            }
        }
        // 冲刺：屏幕外圈的速度线
        if (NanoClient.dashTick >= 0) {
            // Speed lines fade over 7 ticks as dashTick rises from 0.
            float k = 1f - NanoClient.dashTick / 7f;
            // Seeding with the client tick keeps the 36 lines fixed across the frames of one tick
            // and reshuffles them on the next.
            Random r = new Random(NanoClient.ticks * 17L);
            float cx = w / 2f, cy = h / 2f;
            for (int i = 0; i < 36; i++) {
                double ang = r.nextDouble() * Math.PI * 2;
                // Lines start at 32–50% of the larger screen side and run 30–70 px outward;
                // vertical offsets are squashed to 0.6, giving an ellipse.
                float r0 = Math.max(w, h) * (0.32f + 0.18f * r.nextFloat()), r1 = r0 + 30f + 40f * r.nextFloat();
                FcsDraw.line(g, cx + (float) Math.cos(ang) * r0, cy + (float) Math.sin(ang) * r0 * 0.6f,
                        cx + (float) Math.cos(ang) * r1, cy + (float) Math.sin(ang) * r1 * 0.6f, 0.8f,
                        FcsDraw.argb(0xDFFBFF, 0.35f * k * f));
            }
        }
        // 自身 EMP：闪屏与扩散圈
        float sinceEmp = t - NanoFxEmpClock.lastSelfEmp();
        // Lasts 10 ticks: the flash fades as k², and a ring grows from 20 px by 8% of the larger
        // screen side per tick.
        if (sinceEmp >= 0 && sinceEmp < 10f) {
            float k = 1f - sinceEmp / 10f;
            g.fill(0, 0, w, h, FcsDraw.argb(0xCFE3FF, 0.22f * k * k * f));
            FcsDraw.circle(g, w / 2f, h / 2f, 20f + sinceEmp * Math.max(w, h) * 0.08f, 2f,
                    FcsDraw.argb(ELECTRIC, 0.5f * k * f));
        }
        // 过热：红色边框，过热期间脉动
        float sinceHeat = t - NanoClient.overheatAt;
        // While overheated the border pulses with k between 0 and 1; afterwards it fades over 20
        // ticks from NanoClient.overheatAt. It is five 1 px rings, 2 px apart, dimming inward.
        if (s.overheated() || sinceHeat < 20f) {
            float k = s.overheated() ? 0.5f + 0.5f * (float) Math.sin(t * 0.5f) : 1f - sinceHeat / 20f;
            for (int i = 0; i < 10; i += 2) {
                int c = FcsDraw.argb(RED, 0.12f * k * (1f - i / 10f) * f);
                g.fill(i, i, w - i, i + 1, c);
                g.fill(i, h - i - 1, w - i, h - i, c);
                g.fill(i, i, i + 1, h - i, c);
                g.fill(w - i - 1, i, w - i, h - i, c);
            }
            if (s.overheated()) {
                FcsDraw.textCentered(g, "OVERHEAT // VENTING", w / 2f, h / 2f - 40f, FcsDraw.argb(RED, 0.6f + 0.4f * k), 0.6f);
            }
        }
    }

    // --- 推进核心的 ARC 放电芯片 ---

    private static void coreBurstChip(GuiGraphics g, LocalPlayer player, DeltaTracker delta) {
        // Draws the ARC chip 48 px below center only when the chestplate's frame core is the
        // propulsion core, with fixed opacities instead of the HUD fade.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (FrameCores.core(chest) != FrameCore.PROPULSION) {
            return; // 只有推进核心显示
        }
        float t = NanoClient.ticks + delta.getGameTimeDeltaPartialTick(false);
        float cx = g.guiWidth() / 2f, y = g.guiHeight() / 2f + 48f;
        int col = 0xFFB74D;
        float w = 34f, h = 10f, x0 = cx - w / 2f;
        int cd = NanoClient.dischargeCooldownLeft();
        // Floored at 1 so the progress division below cannot divide by zero.
        int cdMax = Math.max(1, CoreConfig.dischargeCooldown());
        float sinceDeny = t - NanoClient.coreDeniedAt;
        g.fill((int) x0, (int) y, (int) (x0 + w), (int) (y + h), FcsDraw.argb(0x160C04, 0.62f));
        // Ready (cd at 0 or below) pulses the outline between 0.2 and 1.0, cooling holds 0.35, and
        // for 10 ticks after a denial it is red.
        float edge = cd <= 0 ? 0.6f + 0.4f * (float) Math.sin(t * 0.25f) : 0.35f;
        int ec = FcsDraw.argb(sinceDeny < 10f ? 0xFF3B30 : col, edge);
        FcsDraw.line(g, x0, y, x0 + w, y, 0.8f, ec);
        FcsDraw.line(g, x0, y + h, x0 + w, y + h, 0.8f, ec);
        FcsDraw.line(g, x0, y, x0, y + h, 0.8f, ec);
        FcsDraw.line(g, x0 + w, y, x0 + w, y + h, 0.8f, ec);
        String key = NanoClient.keyLabel(NanoClient.CORE_KEY, "R");
        g.fill((int) x0 + 2, (int) y + 2, (int) x0 + 9, (int) y + 8, FcsDraw.argb(col, 0.85f));
        // Same key fitting as the skill chips, with 0.45 as both the cap and the centering base.
        float ks = keyScale(key, 0.45f);
        FcsDraw.textCentered(g, key, x0 + 5.5f, y + 2.6f + (0.45f - ks) * 4f, FcsDraw.argb(0x140A02, 0.95f), ks);
        FcsDraw.text(g, "ARC", x0 + 11f, y + 2.8f, FcsDraw.argb(cd <= 0 ? 0xFFF3E0 : 0x9A8A7A, 0.95f), 0.5f);
        if (cd > 0) {
            float k = 1f - cd / (float) cdMax;
            g.fill((int) x0 + 1, (int) (y + h - 2), (int) (x0 + 1 + (w - 2) * k), (int) (y + h - 1), FcsDraw.argb(col, 0.85f));
        }
        if (sinceDeny < 16f) {
            // The reason fades over 16 ticks; codes 1 and 2 have their own words, and any other
            // code shows NO CORE.
            String why = switch (NanoClient.coreDeniedReason) {
                case 1 -> "COOLDOWN";
                case 2 -> "LOW EU";
                default -> "NO CORE";
            };
            FcsDraw.textCentered(g, why, cx, y + h + 2f, FcsDraw.argb(0xFF3B30, 1f - sinceDeny / 16f), 0.45f);
        }
        float sinceUse = t - NanoClient.dischargeAt;
        // For 8 ticks after a discharge the brackets grow and fade as on the skill chips; sinceUse
        // ≥ 0 skips a discharge time ahead of the clock.
        if (sinceUse >= 0 && sinceUse < 8f) {
            float k = sinceUse / 8f;
            FcsDraw.brackets(g, x0 - 3 * k, y - 3 * k, w + 6 * k, h + 6 * k, 3, 0.8f, FcsDraw.argb(col, 1f - k));
        }
    }
}
