/*
 * Draws the quantum suit HUD each frame from client-synced state. render first checks the player,
 * the GUI flag and the config toggles. It then paints the full-screen cues: blink flash, phase
 * edge bleed, time dilation and glitch. Only when the core is online does it go on to draw the
 * coherence ring, bandwidth bar, link chips, combo banner, skill chips with blink pips, and timer
 * bars. Animation runs on a fractional tick time t. The static fields alpha, lastCoherence and
 * lastChange carry the idle-fade state from one render call to the next.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.FcsDraw;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionSpec;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * 量子专属HUD：所有量子相关信息都在这一处渲染。
 *
 * 屏幕中心：
 * - 相干度环、排队带宽条、连携芯片、两个技能格
 * - 计时条：相位、力场、时间膨胀的剩余时间
 */
public final class QuantumHud {

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn without a player, when the GUI is hidden, or when either HUD toggle is
        // off.
        if (player == null || mc.options.hideGui || !FcsClientConfig.quantumHud() || !FcsClientConfig.hudEnabled()) return;

        QuantumPackets.CoreSync q = QuantumClient.sync;
        // An offline core still passes this check while phase, dilation or the force field is
        // active, so those screen cues can outlast the core.
        if (q == null || (!q.online() && q.phaseTicks() <= 0 && q.dilationTicks() <= 0 && !q.field())) return;

        float partial = delta.getGameTimeDeltaPartialTick(false);
        // Fractional tick time, e.g. ticks 120 with partial 0.25 gives 120.25; every animation
        // below keys off this value.
        float t = NanoClient.ticks + partial;
        int w = g.guiWidth(), h = g.guiHeight();
        float cx = w / 2f, cy = h / 2f;

        screenCues(g, q, t, w, h, partial);
        // An offline core gets only the screen cues, and the queued draws are flushed before the
        // early return.
        if (!q.online()) { g.flush(); return; }

        // ====== 量子核心：相干度环 ======
        // 空闲且相干度 60 tick 内没有变化时，整体淡到 0.4 透明度
        NanoPackets.CoreSync keys = NanoClient.sync; // 两个技能格沿用纳米核心的同步数据
        // Any of these keeps the ring fully opaque: coherence more than 0.5 below max,
        // decoherence, an active phase, field or dilation, or either skill slot used or denied
        // within the last 40 ticks.
        boolean busy = q.coherence() < q.max() - 0.5f || q.decoherent() > 0
                || q.phaseTicks() > 0 || q.field() || q.dilationTicks() > 0
                || (t - NanoClient.usedAt[0]) < 40 || (t - NanoClient.usedAt[1]) < 40
                || (t - NanoClient.deniedAt[0]) < 40 || (t - NanoClient.deniedAt[1]) < 40;
        // Changes of 0.2 or less are ignored so small sync jitter does not reset the idle timer;
        // lastChange is stored in whole ticks.
        if (Math.abs(q.coherence() - lastCoherence) > 0.2f) lastChange = NanoClient.ticks;
        lastCoherence = q.coherence();
        // Example: not busy and coherence unchanged since tick 100, so at tick 160 or later the
        // target drops to 0.4.
        float target = busy || NanoClient.ticks - lastChange < 60 ? 1f : 0.4f;
        // Eases 8% of the remaining gap per render call, so from 1.0 toward 0.4 the first call
        // gives 0.952; fade speed therefore follows the frame rate.
        alpha += (target - alpha) * 0.08f;
        float a = alpha;
        float glitch = QuantumClient.glitch(partial);
        // 毛刺：核心随机水平抖动
        float jx = 0;
        // The jitter decision is seeded by t*3, so it holds for a third of a tick. It fires with
        // probability glitch*0.4 and shifts the core by up to ±3*glitch pixels.
        if (glitch > 0
                && new Random((long) (t * 3)).nextFloat() < glitch * 0.4f) {
            jx = (new Random((long) (t * 7)).nextFloat() - 0.5f) * 6f * glitch;
        }
        // The ring receives the smoothed display value from SHOWN_COHERENCE rather than the raw
        // synced coherence.
        coherenceRing(g, q, keys, cx + jx, cy, t, a, glitch,
                NanoClient.SHOWN_COHERENCE.get(partial, q.coherence()));

        // ====== 排队带宽 ======
        bandwidth(g, cx + jx, cy - 47, t, a);

        // ====== 连携指示 + 组合横幅 ======
        linkChips(g, cx - 52, cy - 14, t, a);
        // The banner is placed from the screen size, not from cx+jx, so it does not share the core
        // jitter.
        comboBanner(g, w, h, t);

        // ====== 两个技能格（复用纳米HUD的技能格绘制）======
        if (keys != null && !keys.online() && keys.quantum()) {
            // The labels fall back to "V" and "B" when no key name is available.
            String vk = NanoClient.keyLabel(NanoClient.PRIMARY_KEY, "V");
            String bk = NanoClient.keyLabel(NanoClient.SECONDARY_KEY, "B");
            // Slot indices 0 and 1 match the usedAt and deniedAt arrays checked in the busy test
            // above.
            NanoHud.chip(g, cx - 30, cy + 26, 0, keys.primaryKey(),
                    keys.primaryCooldown(), keys.primaryCooldownMax(), keys, t, a, vk);
            NanoHud.chip(g, cx + 30, cy + 26, 1, keys.secondaryKey(),
                    keys.secondaryCooldown(), keys.secondaryCooldownMax(), keys, t, a, bk);
            // 闪现充能点画在对应格子上方
            chargePips(g, q, keys.primaryKey(), cx - 30, cy + 19, a);
            // Pips appear only above a slot whose key maps to a BLINK action; chargePips returns
            // early otherwise.
            chargePips(g, q, keys.secondaryKey(), cx + 30, cy + 19, a);
        }

        // 持续类计时条
        timers(g, q, cx, cy + 40, t, a);
        // Flushes the batched fills, lines and text so everything drawn this frame is submitted
        // together.
        g.flush();
    }

    // 排队带宽：当前负载占预算的比例；负载为 0 时不显示，超出预算时整条红色脉动
    private static void bandwidth(GuiGraphics g, float cx, float y, float t, float a) {
        // Load and budget come from QuantumClient statics rather than the CoreSync packet.
        int load = QuantumClient.bandwidthLoad;
        // A budget of at least 1 keeps the ratio below finite even if the budget is zero or
        // negative.
        int budget = Math.max(1, QuantumClient.bandwidthBudget);
        if (load <= 0) return;
        boolean sat = load > budget;
        // When saturated, brightness swings between 0.2 and 1.0 as the sine runs.
        float pulse = sat ? 0.6f + 0.4f * (float) Math.sin(t * 0.6f) : 1f;
        // 12格容量条
        int segs = 12;
        // Each of the 12 segments is about 3.33 px wide, and the fill below leaves a 1 px gap at
        // its right edge.
        float w = 40f, x0 = cx - w / 2f, sw = w / segs;
        // Example: load 6, budget 12 gives 0.5, so segments whose midpoints are 0.042 through
        // 0.458 (i=0..5) are lit.
        float fill = Math.min(1f, (float) load / budget);
        for (int i = 0; i < segs; i++) {
            float k = (i + 0.5f) / segs;
            // Midpoints above 0.85 belong to the last two segments (0.875 and 0.958), which show
            // amber unless the bar is saturated.
            int col = sat ? RED : (k > 0.85f ? 0xFFB347 : CYAN);
            g.fill((int) (x0 + i * sw), (int) y, (int) (x0 + (i + 1) * sw - 1), (int) y + 2,
                    FcsDraw.argb(col, (k <= fill ? 0.85f * pulse : 0.15f) * a));
        }
        // The label switches to SATURATED only when load strictly exceeds budget, matching sat.
        String label = sat
                ? String.format(Locale.ROOT, "SATURATED %d/%d QB", load, budget)
                : String.format(Locale.ROOT, "QB %d/%d", load, budget);
        FcsDraw.textCentered(g, label, cx, y - 6, FcsDraw.argb(sat ? RED : 0x9FDFFF, 0.8f * a * pulse), 0.45f);
    }

    // 连携指示：准星左侧竖排最多 4 颗芯片，每颗代表一个生效中的连携
    private static void linkChips(GuiGraphics g, float x, float y, float t, float a) {
        List<String> links = QuantumClient.activeLinks;
        // Only the first four active links are shown, stacked 9 px apart.
        for (int i = 0; i < links.size() && i < 4; i++) {
            QuantumSynergy s = QuantumSynergy.byId(links.get(i));
            // Unknown synergy ids still get a chip, shown as "LNK" in a fallback cyan.
            String code = s != null ? s.code : "LNK";
            int col = s != null ? s.color : 0x9EF0FF;
            float yy = y + i * 9;
            // 芯片底 + 发光条
            g.fill((int) x - 12, (int) yy, (int) x + 10, (int) yy + 7,
                    FcsDraw.argb(0x060A12, 0.55f * a));
            FcsDraw.line(g, x - 12, yy, x - 12, yy + 7, 1.2f, FcsDraw.argb(col, 0.95f * a));
            // 流动微光：一个亮点沿芯片扫过
            float sweep = (t * 0.04f + i * 0.3f) % 1f;
            g.fill((int) (x - 11 + 21 * sweep), (int) yy, (int) (x - 10 + 21 * sweep), (int) yy + 7,
                    FcsDraw.argb(col, 0.35f * a));
            FcsDraw.text(g, code, x - 9, yy + 1.5f, FcsDraw.argb(col, 0.95f * a), 0.45f);
        }
    }

    // 组合横幅：触发后滑入显示组合名，30 tick 后消失
    private static final String[] COMBO_NAMES = {"QUANTUM TUNNEL", "FROZEN VOLLEY", "STATIC BARRAGE"};
    private static final int[] COMBO_COLORS = {0xB98CFF, 0xFFD27A, 0x5AB8FF};

    private static void comboBanner(GuiGraphics g, int w, int h, float t) {
        int kind = QuantumClient.comboKind;
        float age = t - QuantumClient.comboAt;
        // Nothing is drawn for an out-of-range kind or outside ages 0 to 30; a negative age means
        // comboAt lies ahead of the current time.
        if (kind < 0 || kind >= COMBO_NAMES.length || age < 0 || age > 30) return;
        float in = Mth.clamp(age / 4f, 0f, 1f);   // 4tick 冲入
        // Fades over the last 8 ticks: at age 26, out = 0.5.
        float out = Mth.clamp((30 - age) / 8f, 0f, 1f);
        // Alpha is the product of the 4-tick fade-in and the 8-tick fade-out, so it peaks at 1
        // between ages 4 and 22.
        float a = in * out;
        int col = COMBO_COLORS[kind];
        float cx = w / 2f, y = h * 0.28f;
        // Starts 40 px right of center and reaches its place at age 4, when in reaches 1.
        float slide = (1f - in) * 40f;   // 从右侧滑入
        // 横条底 + 上下边线 + 大字
        float bw = 120f;
        // The corners form a slanted parallelogram with its top edge shifted 8 px right of its
        // bottom edge.
        FcsDraw.quad(g, cx - bw / 2 - 8 + slide, y + 10, cx - bw / 2 + slide, y - 2,
                cx + bw / 2 + 8 + slide, y - 2, cx + bw / 2 + slide, y + 10,
                FcsDraw.argb(col, 0.22f * a));
        FcsDraw.line(g, cx - bw / 2 + slide, y - 2, cx + bw / 2 + 8 + slide, y - 2, 1f, FcsDraw.argb(col, 0.9f * a));
        FcsDraw.line(g, cx - bw / 2 - 8 + slide, y + 10, cx + bw / 2 + slide, y + 10, 1f, FcsDraw.argb(col, 0.9f * a));
        FcsDraw.textCentered(g, "COMBO // " + COMBO_NAMES[kind], cx + slide, y + 1,
                FcsDraw.argb(0xFFFFFF, a), 0.7f);
    }

    // 相干度环：亮弧段占比 = 相干度；内侧两圈碎段反向慢转。去相干时整环变红闪烁
    private static void coherenceRing(GuiGraphics g, QuantumPackets.CoreSync q, NanoPackets.CoreSync keys,
                                      float cx, float cy, float t, float a, float glitch, float shown) {
        float r = 24, width = 1.8f;
        int segs = 36;  // 弧段数：相干度 = 亮弧占比
        // Example: shown 75 with max 100 gives 0.75, so 27 of the 36 segments are lit.
        float fill = Mth.clamp(shown / Math.max(1, q.max()), 0, 1);
        boolean dec = q.decoherent() > 0;
        float step = (float) (Math.PI * 2 / segs);
        for (int i = 0; i < segs; i++) {
            // Each segment spans 70% of its 10-degree step, leaving visible gaps.
            float a0 = i * step, a1 = a0 + step * 0.7f;
            float k = (i + 0.5f) / segs;  // 弧段中点百分位
            // lerp builds an RGB blend, so segment color runs from cyan at the top around to
            // violet.
            int col = dec ? RED : lerp(0x5CEBFF, 0xB98CFF, k);  // 亮部从青渐变到紫
            boolean on = k <= fill;
            float alphaSeg = on ? 0.88f : 0.13f;
            if (dec) {
                // 去相干：弧段明灭抖动，红色
                alphaSeg = (0.25f + 0.35f * (float) Math.abs(Math.sin(t * 0.9f + i))) * (on ? 1f : 0.6f);
            }
            FcsDraw.arc(g, cx, cy, r, a0, a1, width, FcsDraw.argb(col, alphaSeg * a));
        }
        // 内侧两圈碎段反向慢转，亮度随正弦起伏；去相干时变红
        for (int ring = 0; ring < 2; ring++) {
            // The inner rings sit 3.2 and 4.1 px inside the main ring.
            float rr = r - 3.2f - ring * 0.9f;
            // The sign flips with ring index, so the two inner rings rotate in opposite
            // directions.
            float spin = (ring == 0 ? 1 : -1) * t * 0.035f;
            for (int i = 0; i < 24; i++) {
                float a0 = spin + i * (float) (Math.PI * 2 / 24);
                float beat = 0.5f + 0.5f * (float) Math.sin(i * 1.7f + t * 0.21f * (ring == 0 ? 1 : -1.3f));
                FcsDraw.arc(g, cx, cy, rr, a0, a0 + 0.11f, 0.7f,
                        FcsDraw.argb(dec ? RED : (ring == 0 ? 0x5CEBFF : 0xB98CFF), (0.12f + 0.3f * beat) * a));
            }
        }

        // 再生中：在填充末端画一串渐隐白点
        if (q.regenerating() && fill < 1f) {
            // The angle runs clockwise from the top, because x uses sin and y uses -cos, matching
            // the order in which the arcs fill.
            float ang = fill * (float) (Math.PI * 2);
            for (int k = 0; k < 5; k++) {
                // Five dots trail back from the fill edge, 0.05 rad apart, with alpha falling from
                // 0.9 to 0.22.
                float back = ang - k * 0.05f;
                float x = cx + (float) Math.sin(back) * r, y = cy - (float) Math.cos(back) * r;
                g.fill((int) x, (int) y, (int) x + 1, (int) y + 1, FcsDraw.argb(0xFFFFFF, (0.9f - k * 0.17f) * a));
            }
        }
        // 两个技能的相干度消耗刻度
        if (keys != null) {
            // Both ticks use the same key labels as the skill chips, so each tick can be matched
            // to its slot.
            costTick(g, cx, cy, r, keys.primaryKey(), NanoClient.keyLabel(NanoClient.PRIMARY_KEY, "V"), q, a);
            costTick(g, cx, cy, r, keys.secondaryKey(), NanoClient.keyLabel(NanoClient.SECONDARY_KEY, "B"), q, a);
        }

        // 环上方：去相干提示或相干度读数
        String text = dec ? "DECOHERENT"
                : String.format(Locale.ROOT, "COH %03d", (int) Math.round(shown));
        // The reading turns gold whenever the synced max exceeds 100.
        FcsDraw.textCentered(g, text, cx, cy - r - 8,
                FcsDraw.argb(dec ? RED : (q.max() > 100f ? 0xFFD27A : 0x5CEBFF), 0.85f * a), 0.5f);
        if (dec) {
            // 去相干进度短条：随惩罚时间流逝填满
            float left = (float) q.decoherent() / Math.max(1, q.decoherentMax());
            // A dark 36 px track sits just above the ring.
            g.fill((int) (cx - 18), (int) (cy - r - 2), (int) (cx + 18), (int) (cy - r - 1), FcsDraw.argb(0x160606, 0.6f));
            // left is the remaining fraction, so the bar fills as it falls: 30 of 60 ticks left
            // gives 18 px.
            g.fill((int) (cx - 18), (int) (cy - r - 2), (int) (cx - 18 + 36 * (1 - left)), (int) (cy - r - 1), FcsDraw.argb(RED, 0.9f));
        }
    }

    // 消耗刻度：技能消耗的相干度落在环上的位置；相干度足够=白色，不够=红色
    private static void costTick(GuiGraphics g, float cx, float cy, float r, String key, String label,
                                 QuantumPackets.CoreSync q, float a) {
        // Keys that are not quantum actions get no tick.
        if (!QuantumActions.isActionKey(key)) return;
        SuitActionSpec spec = QuantumActions.spec(UnitRef.byKey(key));
        if (spec == null || spec.coherenceCost() <= 0) return;
        // Example: cost 25 with max 100 gives a quarter turn, placing the tick at the three
        // o'clock position.
        float ang = Mth.clamp(spec.coherenceCost() / Math.max(1f, q.max()), 0, 1) * (float) (Math.PI * 2);
        // Affordability is checked against raw synced coherence, not the smoothed value the ring
        // shows.
        boolean ok = q.coherence() >= spec.coherenceCost();
        int col = ok ? 0xFFFFFF : RED;
        float s = (float) Math.sin(ang), c = (float) Math.cos(ang);
        FcsDraw.line(g, cx + s * (r + 1.5f), cy - c * (r + 1.5f), cx + s * (r + 5f), cy - c * (r + 5f),
                0.8f, FcsDraw.argb(col, 0.8f * a));
        FcsDraw.textCentered(g, label, cx + s * (r + 8.5f), cy - c * (r + 8.5f) - 2, FcsDraw.argb(col, 0.75f * a), 0.45f);
    }

    // 闪现充能点：每个菱形代表一次充能（至少 2 次充能才显示）
    private static void chargePips(GuiGraphics g, QuantumPackets.CoreSync q, String key, float x, float y, float a) {
        // A single charge shows no pips; the key must be a blink and blinkMax must be at least 2.
        if (QuantumActions.kind(UnitRef.byKey(key)) != QuantumActions.Kind.BLINK
                || q.blinkMax() < 2) return;
        for (int i = 0; i < q.blinkMax(); i++) {
            // Centers the row with 6 px spacing: blinkMax 3 gives offsets -6, 0 and +6.
            float px = x - (q.blinkMax() - 1) * 3 + i * 6;
            boolean full = i < q.blinkCharges();
            int c = FcsDraw.argb(full ? 0x8F7CFF : 0x3A3060, (full ? 0.95f : 0.7f) * a);
            // An upper and a lower triangle together form each diamond.
            FcsDraw.triangle(g, px, y - 2, px - 2, y, px + 2, y, c);
            FcsDraw.triangle(g, px - 2, y, px + 2, y, px, y + 2, c);
        }
        // 回充进度条
        if (q.blinkCharges() < q.blinkMax() && q.blinkRecharge() > 0) {
            // Progress is 1 minus the remaining recharge ratio; max is floored at 1 to avoid
            // dividing by zero.
            float k = 1f - (float) q.blinkRecharge() / Math.max(1, q.blinkRechargeMax());
            g.fill((int) (x - 8), (int) y + 3, (int) (x - 8 + 16 * k), (int) y + 4, FcsDraw.argb(0x8F7CFF, 0.8f * a));
        }
    }

    /**
     * Only active timers take space, each pushing the next one down 9 px.
     */
    private static void timers(GuiGraphics g, QuantumPackets.CoreSync q, float cx, float y, float t, float a) {
        // 相位剩余时间条
        if (q.phaseTicks() > 0) {
            // Tick counts are divided by 20 to show seconds.
            bar(g, cx, y, "PHASE SHIFT", q.phaseTicks() / 20f,
                    (float) q.phaseTicks() / Math.max(1, q.phaseMax()), 0xD06BFF, t, a);
            y += 9;
        }
        if (q.field()) {
            float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.3f);
            // The field has no maximum in the sync data, so it gets pulsing text instead of a bar.
            FcsDraw.textCentered(g, String.format(Locale.ROOT, "FORCE FIELD  %.1fs", q.fieldTicks() / 20f),
                    cx, y, FcsDraw.argb(0x5AB8FF, 0.9f * a * pulse), 0.5f);
            y += 9;
        }
        if (q.dilationTicks() > 0) {
            bar(g, cx, y, "TIME DILATION", q.dilationTicks() / 20f,
                    (float) q.dilationTicks() / Math.max(1, q.dilationMax()), 0xC77DFF, t, a);
        }
    }

    private static void bar(GuiGraphics g, float cx, float y, String label, float seconds, float left, int color, float t, float a) {
        float w = 48;
        g.fill((int) (cx - w / 2), (int) y, (int) (cx + w / 2), (int) y + 2, FcsDraw.argb(0x0A0614, 0.55f));
        // left is clamped, so an out-of-range ratio neither overflows the 48 px track nor draws
        // backwards.
        g.fill((int) (cx - w / 2), (int) y, (int) (cx - w / 2 + w * Mth.clamp(left, 0, 1)), (int) y + 2, FcsDraw.argb(color, 0.9f * a));
        FcsDraw.textCentered(g, String.format(Locale.ROOT, "%s  %.1fs", label, seconds), cx, y + 3.5f, FcsDraw.argb(color, 0.85f * a), 0.5f);
    }

    // 量子专属屏幕效果：闪现闪白+放射线、相位边缘渗色、时间膨胀、去相干毛刺。
    private static void screenCues(GuiGraphics g, QuantumPackets.CoreSync q, float t, int w, int h, float partial) {
        // 特效强度乘到透明度上：0=无特效
        float f = FcsClientConfig.quantumFx()
                * FcsClientConfig.flashScale();

        // 闪现：全屏闪白 + 从中心向外飞出的放射线，7 tick 内淡出
        float sinceBlink = t - QuantumClient.blinkAt;
        // The 7-tick window has k falling from 1 to 0; the flash alpha follows k squared, so it
        // drops off quickly.
        if (sinceBlink >= 0 && sinceBlink < 7) {
            float k = 1f - sinceBlink / 7f;
            g.fill(0, 0, w, h, FcsDraw.argb(0xE8E0FF, 0.28f * k * k * f));
            // Seeding with blinkAt keeps the ray angles and lengths fixed for one blink while they
            // move outward frame to frame.
            Random r = new Random(QuantumClient.blinkAt * 31L);
            float cx = w / 2f, cy = h / 2f;
            // 放射线：每三条中一条为紫色
            for (int i = 0; i < 42; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                // The inner radius grows as k falls, from about 12–22% of the larger screen side
                // to 62–72% at the end.
                float r0 = Math.max(w, h) * (0.12f + 0.5f * (1 - k) + 0.1f * r.nextFloat()), r1 = r0 + 20 + 50 * r.nextFloat();
                FcsDraw.line(g, cx + (float) Math.cos(a) * r0, cy + (float) Math.sin(a) * r0,
                        cx + (float) Math.cos(a) * r1, cy + (float) Math.sin(a) * r1, 0.8f,
                        FcsDraw.argb(i % 3 == 0 ? 0xB98CFF : 0xF2F0FF, 0.5f * k * f));
            }
        }

        // 相位：屏幕四边多层渗色 + 相位标签
        if (q.phaseTicks() > 0) {
            // The first factor fades out over the last 4 ticks, and the second fades in over 4
            // ticks after phaseAt.
            float k = Mth.clamp(q.phaseTicks() / 4f, 0, 1)
                    * Mth.clamp((t - QuantumClient.phaseAt) / 4f, 0, 1);  // 淡入淡出
            // 四边渐变描边，亮度随时间沿层流动
            for (int i = 0; i < 18; i++) {
                float band = 0.5f + 0.5f * (float) Math.sin(i * 0.9f - t * 0.8f);
                int c = FcsDraw.argb(i % 2 == 0 ? 0xD06BFF : 0x5CEBFF, 0.08f * band * k * (1 - i / 18f) * f);
                // Layers step inward 2 px each, so 18 layers cover a 36 px border, fading toward
                // the inside.
                int e = i * 2;
                g.fill(e, e, w - e, e + 1, c);
                g.fill(e, h - e - 1, w - e, h - e, c);
                g.fill(e, e, e + 1, h - e, c);
                g.fill(w - e - 1, e, w - e, h - e, c);
            }
            FcsDraw.textCentered(g, "OUT OF PHASE", w / 2f, h / 2f - 44, FcsDraw.argb(0xD06BFF, (0.55f + 0.45f * (float) Math.sin(t * 0.7f)) * k), 0.6f);
        }

        // 时间膨胀：四边渐变描边 + 整屏暗色蒙层 + 向外扩散的圆环 + 慢扫指针，淡入淡出
        float dil = 0;
        if (q.dilationTicks() > 0) {
            // Dilation uses the same product of fade-in and fade-out, over 8 ticks each.
            dil = Mth.clamp((t - QuantumClient.dilationOnAt) / 8f, 0, 1)
                    * Mth.clamp(q.dilationTicks() / 8f, 0, 1);
        }
        if (dil > 0) {
            // 四边多层渐变描边（越往内越淡），不吃画面中心
            for (int i = 0; i < 28; i += 2) {
                int c = FcsDraw.argb(0x2A1450, 0.10f * dil * (1 - i / 28f) * f);
                g.fill(i, i, w - i, i + 1, c);
                g.fill(i, h - i - 1, w - i, h - i, c);
                g.fill(i, i, i + 1, h - i, c);
                g.fill(w - i - 1, i, w - i, h - i, c);
            }
            // 整屏极淡暗色蒙层
            g.fill(0, 0, w, h, FcsDraw.argb(0x1A1030, 0.12f * dil * f));
            // 从中心向外扩散的圆环
            float cx = w / 2f, cy = h / 2f;
            for (int k = 0; k < 3; k++) {
                // Each ring expands over about 83 ticks, with the three spaced a third of a cycle
                // apart.
                float u = ((t * 0.012f + k / 3f) % 1f);   // 三圈错拍
                FcsDraw.circle(g, cx, cy, 30 + u * Math.max(w, h) * 0.6f, 1.2f,
                        FcsDraw.argb(0xC77DFF, 0.22f * (1 - u) * dil * f));
            }
            // 慢扫指针
            float hand = t * 0.02f;
            FcsDraw.line(g, cx, cy, cx + (float) Math.sin(hand) * 34, cy - (float) Math.cos(hand) * 34, 0.6f,
                    FcsDraw.argb(0xC77DFF, 0.35f * dil));
        }

        // 毛刺：随机错位色带 + 噪点 + 边缘色散条，强度随 glitch 增加
        float gl = QuantumClient.glitch(partial);
        if (gl > 0.02f) {
            // The seed changes every 0.4 tick, so the glitch pattern holds for that long and then
            // jumps.
            Random r = new Random((long) (t * 2.5f) * 7919L);
            // Band count grows from 3 toward 12 as gl approaches 1.
            int bands = (int) (3 + 9 * gl);
            for (int i = 0; i < bands; i++) {
                int y = r.nextInt(Math.max(1, h));
                int bh = 1 + r.nextInt(3 + (int) (6 * gl));
                int off = (int) ((r.nextFloat() - 0.5f) * 30 * gl);
                // Clamping keeps each shifted band inside the screen horizontally.
                g.fill(Math.max(0, off), y, Math.min(w, w + off), y + bh,
                        FcsDraw.argb(r.nextBoolean() ? 0xFF2050 : 0x20E0FF, 0.10f * gl));
            }
            // 雪花噪点
            for (int i = 0; i < 40.0f * gl; i++) {
                // Up to 40 specks are drawn at full glitch, each 1 to 3 px square.
                int x = r.nextInt(Math.max(1, w)), y = r.nextInt(Math.max(1, h));
                int s = 1 + r.nextInt(3);
                g.fill(x, y, x + s, y + s, FcsDraw.argb(r.nextBoolean() ? 0xFFFFFF : RED, 0.25f * gl));
            }
            // 边缘色散条
            g.fill(0, 0, 2, h, FcsDraw.argb(0xFF2050, 0.25f * gl));
            g.fill(w - 2, 0, w, h, FcsDraw.argb(0x20E0FF, 0.25f * gl));
        }
    }

    /**
     * These three fields persist across frames and serve only the idle fade in render;
     * lastCoherence starts at -1, so the first synced value counts as a change.
     */
    private static float alpha = 1f;
    private static float lastCoherence = -1f;
    private static int lastChange = 0;

    /**
     * Interpolates each RGB channel separately and drops alpha; callers add alpha through
     * FcsDraw.argb.
     */
    private static int lerp(int c0, int c1, float k) {
        int r = (int) Mth.lerp(k, (c0 >> 16) & 0xFF, (c1 >> 16) & 0xFF);
        int gr = (int) Mth.lerp(k, (c0 >> 8) & 0xFF, (c1 >> 8) & 0xFF);
        int b = (int) Mth.lerp(k, c0 & 0xFF, c1 & 0xFF);
        return (r << 16) | (gr << 8) | b;
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private QuantumHud() {}

    /** 统一配色 */
    static final int CYAN = 0x5CEBFF, VIOLET = 0xB98CFF;
    /**
     * Shared palette; the drawing code above also repeats several of these values as literals.
     */
    static final int RED = 0xFF3B30, PHASE = 0xD06BFF, FIELD = 0x5AB8FF, TIME = 0xC77DFF, GOLD = 0xFFD27A;
}
