package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.suit.nano.QuantumClient;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SmartGuidance;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public final class SmartGuidanceClient {

    private SmartGuidanceClient() {}

    /** Reticle frame, as a fraction of the screen, centred on the screen. */
    static final float FRAME_W = 0.46f, FRAME_H = 0.36f;
    /** Ticks to fully lock a target. */
    static final int LOCK_TICKS = 12;
    /** Ticks for a target that left the frame to lose its full progress. */
    static final int DECAY_TICKS = 6;
    /** Only the nearest few entities are considered, keeping the scan cheap. */
    static final int MAX_CANDIDATES = 24;

    /** Hostility-gated auto-aim. The locks track only aggressive entities: {@link Enemy}
     *  mobs, any mob whose current target is the player, or the player's last victim or
     *  attacker. Other players are never smart-locked. */
    private static boolean eligible(LocalPlayer player, LivingEntity e) {
        // Self, dead, spectating and allied entities are rejected before any hostility test, so an
        // allied Enemy is never locked.
        if (e == player || !e.isAlive() || e.isSpectator() || player.isAlliedTo(e)) return false;
        // Players are excluded before the Enemy check, so a player is never eligible even as last
        // attacker or victim.
        if (e instanceof Player) return false;
        if (e instanceof Enemy) return true;
        if (e instanceof Mob m && m.getTarget() == player) return true;
        return e == player.getLastHurtMob() || e == player.getLastHurtByMob();
    }

    /** Per-entity bracketing progress in [0,1]. */
    private static final Map<Integer, Float> PROGRESS = new HashMap<>();
    /** Entity ids that have fully bracketed this pass, nearest-first. */
    private static final List<Integer> LOCKED = new ArrayList<>();
    /** Last set pushed to the server, so packets fire on change only. */
    private static int[] sent = new int[0];
    /** Whether the smart-guidance pass is running — gates the reticle. */
    private static boolean active;

    /** Whether the smart-guidance pass is running — gates the reticle. */
    static boolean active() { return active; }

    public static void tick(Minecraft mc, LocalPlayer player) {
        boolean on = FcsClientConfig.hudEnabled()
            && FcsState.active(SuitModuleType.SMART_GUIDANCE) && holdsRanged(player);
        if (!on) {
            // Clears and sends an empty set only on the first tick after switching off, so the
            // server gets one empty packet rather than one every tick.
            if (active || sent.length > 0) { PROGRESS.clear(); LOCKED.clear(); send(new int[0]); }
            active = false;
            return;
        }
        active = true;

        // Only targets whose projected centre sits inside the reticle frame are bracketed.
        Window window = mc.getWindow();
        float w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        // The frame is centred on the screen. For example, w = 400 gives x0 = 400 * 0.27 = 108 and
        // x1 = 400 * 0.73 = 292.
        float x0 = w * (0.5f - FRAME_W * 0.5f), x1 = w * (0.5f + FRAME_W * 0.5f);
        float y0 = h * (0.5f - FRAME_H * 0.5f), y1 = h * (0.5f + FRAME_H * 0.5f);
        // Candidates are searched in a 96-block cube around the player, not a sphere.
        double range = 96.0;
        List<LivingEntity> candidates = new ArrayList<>(mc.level.getEntitiesOfClass(LivingEntity.class,
            new AABB(player.position(), player.position()).inflate(range), e -> eligible(player, e)));
        // Sorting nearest first means the MAX_CANDIDATES cap below keeps the 24 closest entities
        // and drops the rest.
        candidates.sort((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)));
        Set<Integer> inside = new HashSet<>();
        for (int i = 0; i < candidates.size() && i < MAX_CANDIDATES; i++) {
            LivingEntity e = candidates.get(i);
            float[] p = FcsProjection.project(e.getBoundingBox().getCenter());
            // A null projection, such as a point behind the camera, is skipped like an off-frame
            // one. Both screen axes must fall inside the frame.
            if (p == null || p[0] < x0 || p[0] > x1 || p[1] < y0 || p[1] > y1) continue;
            if (player.hasLineOfSight(e)) inside.add(e.getId());
        }

        // Framed targets fill up; everything else decays and is dropped once empty or gone.
        float step = 1f / lockTicks(player);
        // A new id starts at one step, and later steps are clamped at 1. With 12 lock ticks the
        // step is 1/12, so a lock fills after 12 framed ticks.
        for (int id : inside) PROGRESS.merge(id, step, (a, b) -> Math.min(1f, a + b));
        Iterator<Map.Entry<Integer, Float>> it = PROGRESS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Float> en = it.next();
            // Entries whose entity is unloaded or dead are dropped even if they were framed this
            // tick.
            if (!(mc.level.getEntity(en.getKey()) instanceof LivingEntity l && l.isAlive())) {
                it.remove();
                continue;
            }
            if (inside.contains(en.getKey())) continue;
            // Progress decays by 1/6 per tick, so a full lock is removed about 6 ticks after
            // leaving the frame.
            float next = en.getValue() - 1f / DECAY_TICKS;
            if (next <= 0f) it.remove();
            else en.setValue(next);
        }

        // Fully bracketed targets, nearest first, capped at the player's salvo size.
        List<Integer> locked = new ArrayList<>();
        for (Map.Entry<Integer, Float> en : PROGRESS.entrySet()) {
            if (en.getValue() >= 1f) locked.add(en.getKey());
        }
        // Ids with no loaded entity sort last, using 1e9 as their distance.
        locked.sort((a, b) -> {
            Entity ea = mc.level.getEntity(a);
            Entity eb = mc.level.getEntity(b);
            return Double.compare(ea == null ? 1e9 : ea.distanceToSqr(player),
                eb == null ? 1e9 : eb.distanceToSqr(player));
        });
        int max = SmartGuidance.maxLocks(player);
        while (locked.size() > max) locked.remove(locked.size() - 1);
        for (int id : locked) {
            if (!LOCKED.contains(id)) {
                // The lock sound plays only for ids that were not locked on the previous tick.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(mio_icif_sounds.FCS_LOCK.get(), 1.35f, 0.4f));
            }
        }
        LOCKED.clear();
        LOCKED.addAll(locked);
        int[] ids = locked.stream().mapToInt(Integer::intValue).toArray();
        // Arrays.equals is order-sensitive, so a change in distance order alone also resends the
        // set.
        if (!Arrays.equals(ids, sent)) send(ids);
    }

    /** Per-bracket fill time (ticks) for the current player. Active core dilation locks in
     *  2 ticks; BALLISTIC_SYNC cuts the baseline {@link #LOCK_TICKS} by 30%. */
    static int lockTicks(LocalPlayer player) {
        QuantumPackets.CoreSync q = QuantumClient.sync();
        // Active dilation overrides BALLISTIC_SYNC, and any positive dilationTicks gives a 2-tick
        // lock.
        if (q != null && q.dilationTicks() > 0) return 2;
        boolean sync = QuantumLinks.active(player, QuantumSynergy.BALLISTIC_SYNC);
        // Math.round(12 * 0.7) = round(8.4) = 8 ticks.
        return sync ? Math.round(LOCK_TICKS * 0.7f) : LOCK_TICKS;
    }

    /** The locked entity ids, nearest first. */
    public static List<Integer> locked() { return List.copyOf(LOCKED); }

    private static boolean holdsRanged(LocalPlayer player) {
        return ranged(player, player.getMainHandItem()) || ranged(player, player.getOffhandItem());
    }

    /** Ranged here means a projectile weapon, a trident, or any item the ballistic solver
     *  has a profile for. */
    private static boolean ranged(LocalPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof ProjectileWeaponItem
                || stack.getItem() instanceof TridentItem) return true;
        // Fallback for ranged weapons the two classes above miss.
        return BallisticSolver.profile(player, stack) != null;
    }

    private static void send(int[] ids) {
        // sent is updated even when nothing is delivered, so an undelivered set is not retried
        // until the lock set changes.
        sent = ids;
        var conn = Minecraft.getInstance().getConnection();
        var payload = new SmartGuidance.Locks(ids);
        // The packet is sent only when the server has registered this payload's channel.
        if (conn != null && conn.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
    }

    // ── GUI overlay ───────────────────────────────────────────────

    /** Resets all lock state. */
    public static void clear() {
        // This also forgets the last-sent set, so the next non-empty lock set is sent even if it
        // matches the old one.
        PROGRESS.clear();
        LOCKED.clear();
        sent = new int[0];
        active = false;
    }

    private static final int RED = 0xFF4D6D;
    private static final int WHITE = 0xFFFFFF;

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!active || mc.level == null || mc.options.hideGui) return;

        float w = g.guiWidth(), h = g.guiHeight();
        float fx = w * (0.5f - FRAME_W * 0.5f), fy = h * (0.5f - FRAME_H * 0.5f);
        float fw = w * FRAME_W, fh = h * FRAME_H;
        long time = mc.level.getGameTime();
        // Pulse swings between 0.35 and 0.75 in step with game time.
        float pulse = 0.55f + 0.2f * (float) Math.sin(time * 0.25f);

        // Brackets mark the locking field.
        FcsDraw.brackets(g, fx, fy, fw, fh, Math.min(fw, fh) * 0.12f, 1.5f,
            FcsDraw.argb(RED, 0.85f * pulse + 0.15f));
        // The scan line sweeps the frame top to bottom once every 40 game ticks, smoothed by the
        // partial tick.
        float scan = fy + fh * (((time % 40) + delta.getGameTimeDeltaPartialTick(false)) / 40f);
        FcsDraw.line(g, fx + 4, scan, fx + fw - 4, scan, 0.6f, FcsDraw.argb(RED, 0.25f));

        float partial = delta.getGameTimeDeltaPartialTick(false);
        for (var e : PROGRESS.entrySet()) {
            if (mc.level.getEntity(e.getKey()) instanceof LivingEntity le) {
                // The marker sits at 55% of the entity's height from its interpolated position,
                // not at the bounding-box centre used for framing.
                Vec3 c = le.getPosition(partial).add(0, le.getBbHeight() * 0.55, 0);
                float[] p = FcsProjection.project(c);
                if (p == null) continue;
                float k = e.getValue();
                boolean locked = LOCKED.contains(e.getKey());
                // Reticle shrinks toward the target as it locks.
                float r = locked ? 7f : 22f - 15f * k;
                float spin = locked ? 0f : time * 0.15f + partial * 0.15f;
                // Colour fades from white to red as the lock fills; locked reticles are solid red.
                int color = locked ? FcsDraw.argb(RED, 1f)
                        : FcsDraw.argb(lerp(WHITE, RED, k), 0.5f + 0.5f * k);
                for (int i = 0; i < 3; i++) {
                    // Three pointers are spaced 120 degrees apart. They spin only while the target
                    // is still locking.
                    double a = spin + i * Math.PI * 2 / 3;
                    float tx = p[0] + (float) Math.cos(a) * r, ty = p[1] + (float) Math.sin(a) * r;
                    float ix = p[0] + (float) Math.cos(a) * (r - 4), iy = p[1] + (float) Math.sin(a) * (r - 4);
                    // This is a perpendicular offset of 3 px that gives each pointer its base
                    // width.
                    float px = -(float) Math.sin(a) * 3, py = (float) Math.cos(a) * 3;
                    FcsDraw.triangle(g, ix, iy, tx + px, ty + py, tx - px, ty - py, color);
                }
                if (locked) {
                    FcsDraw.quad(g, p[0], p[1] - 4, p[0] + 4, p[1], p[0], p[1] + 4, p[0] - 4, p[1],
                        FcsDraw.argb(RED, 0.9f));
                    // The number shows the 1-based position in the nearest-first lock order.
                    FcsDraw.text(g, String.valueOf(LOCKED.indexOf(e.getKey()) + 1),
                        p[0] + 9, p[1] - 9, FcsDraw.argb(RED, 1f), 0.6f);
                }
            }
        }

        // Readout under the reticle: live lock count and salvo capacity.
        String label = "SMART LOCK " + LOCKED.size() + "/"
            + (mc.player == null ? 6 : SmartGuidance.maxLocks(mc.player));
        FcsDraw.textCentered(g, label, w * 0.5f, fy + fh + 4, FcsDraw.argb(RED, 0.9f), 0.6f);
    }

    /**
     * Blends each RGB channel linearly and leaves alpha out; t is expected in [0,1].
     */
    private static int lerp(int a, int b, float t) {
        int ar = a >> 16 & 255, ag = a >> 8 & 255, ab = a & 255;
        int br = b >> 16 & 255, bg = b >> 8 & 255, bb = b & 255;
        return (int) (ar + (br - ar) * t) << 16 | (int) (ag + (bg - ag) * t) << 8 | (int) (ab + (bb - ab) * t);
    }
}
