/*
 * Client-side visuals for quantum suit actions. Packet handlers such as blink, fieldOn or volley
 * record short-lived effect entries stamped with the shared tick counter now; tick() advances that
 * counter, expires entries by age and spawns particles; haze() and glow() then draw geometry for
 * whatever is still stored, using now plus the partial tick. Entries hold entity ids rather than
 * references, so every stage looks the entity up in the current level and skips it when it is not
 * loaded. All state is static and shared by these stages, and tickSynergies also rebuilds the
 * per-player synergy threads that glow draws next to the datalink marks and guided paths read from
 * QuantumClient and SmartGuidanceClient.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.SmartGuidanceClient;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class QuantumActionFx {
    private QuantumActionFx() {
    }

    /**
     * RGB triples in the 0..1 range; the first four are taken from NanoFx so these effects share
     * its palette, and every draw call reads them as col[0], col[1], col[2].
     */
    static final float[] VIOLET = NanoFx.Q_VIOLET;
    static final float[] MAGENTA = NanoFx.Q_MAGENTA;
    static final float[] WHITE = NanoFx.Q_WHITE;
    static final float[] CYAN = NanoFx.CYAN;
    /**
     * Local RGB triples: FIELD_BLUE tints fields, held tokens and reflection streaks, TIME tints
     * dilations and projectile trails, GOLD the clock hands, reticles and combo flares, RED heavy
     * shocks, decoherence and decoy lines.
     */
    static final float[] FIELD_BLUE = {0.36F, 0.72F, 1.0F};
    static final float[] TIME = {0.78F, 0.49F, 1.0F};
    static final float[] GOLD = {1.0F, 0.82F, 0.48F};
    static final float[] RED = {1.0F, 0.25F, 0.2F};
    /**
     * Unseeded generator used only for particle jitter and random gating in intake and tick; the
     * render helpers build seeded Random instances instead so arc shapes stay stable within a
     * two-tick window.
     */
    private static final Random RNG = new Random();

    // ==================== client-side lifetimes ====================

    private record Blink(int entity, Vec3 from, Vec3 to, int born, int tier) {
    }

    /**
     * Blinks live until tick finds them older than 16 ticks; the longest blinkGlow element ends at
     * age 15, so each blink is fully drawn before removal.
     */
    private static final List<Blink> BLINKS = new ArrayList<>();

    /** Persistent one-entity states. */
    private static final class Phase {
        /**
         * on is the start tick, off is the stop tick or -1 while phasing, max is the expected
         * duration (at least 1) and is read only by tick to expire a phase whose stop never
         * arrives, at on + max + 40.
         */
        int on;
        int off = -1;
        int max;
        int tier;
    }

    /**
     * One phase per entity id; phaseOn overwrites any earlier entry for the same entity.
     */
    private static final Int2ObjectOpenHashMap<Phase> PHASES = new Int2ObjectOpenHashMap<>();

    /**
     * c is already raised 0.9 above the packet position, radius is the final size of the expanding
     * front, targets are entity ids that receive arcs, heavy adds an inner red band.
     */
    private record Shock(Vec3 c, float radius, int born, int[] targets, boolean heavy) {
    }

    /**
     * Removed by tick once older than 18 ticks.
     */
    private static final List<Shock> SHOCKS = new ArrayList<>();

    /**
     * Same on/off convention as Phase; refresh is the tick of the latest fieldOn, and a field with
     * no off stamp expires 45 ticks after its last refresh.
     */
    private static final class Field {
        int on;
        int off = -1;
        int refresh;
        int tier;
        float radius;
    }

    /**
     * Keyed by the id of the entity the field surrounds; held tokens and ripples refer back to
     * that same id.
     */
    private static final Int2ObjectOpenHashMap<Field> FIELDS = new Int2ObjectOpenHashMap<>();

    /**
     * normal is the unit direction from the field center to the catch point; fieldGlow draws two
     * widening dome circles around it for 14 ticks.
     */
    private record Ripple(int entity, Vec3 normal, int born) {
    }

    private static final List<Ripple> RIPPLES = new ArrayList<>();

    /**
     * A caught-projectile token pinned at its catch point; owner is the field entity id, and the
     * token is dropped by fieldOff, when the owner has no field entry, or after 600 ticks.
     */
    private record Held(Vec3 at, int born, int owner) {
    }

    private static final List<Held> HELD = new ArrayList<>();

    /**
     * Same on/off/refresh convention as Field, with radius clamped to at least 1 and max to at
     * least 1 by dilationOn.
     */
    private static final class Dilation {
        int on;
        int off = -1;
        int refresh;
        int left;
        int max;
        float radius;
    }

    private static final Int2ObjectOpenHashMap<Dilation> DILATIONS = new Int2ObjectOpenHashMap<>();
    /**
     * Projectile id to its last positions (at most 24) recorded while it sits inside an active
     * dilation; a projectile outside all dilations loses its trail on the same tick.
     */
    private static final Int2ObjectOpenHashMap<ArrayDeque<Vec3>> TRAILS = new Int2ObjectOpenHashMap<>();

    /**
     * One wingman shot at one target: fireAt and impactAt are absolute ticks, bolts is the number
     * of strands drawn in flight, and fired/hit latch so the muzzle and impact particles in tick
     * spawn only once.
     */
    private static final class Bolt {
        final int wingman;
        final int target;
        final int fireAt;
        final int impactAt;
        final int bolts;
        final int seed;
        boolean fired;
        boolean hit;

        Bolt(int wingman, int target, int fireAt, int impactAt, int bolts, int seed) {
            this.wingman = wingman;
            this.target = target;
            this.fireAt = fireAt;
            this.impactAt = impactAt;
            this.bolts = bolts;
            this.seed = seed;
        }
    }

    /**
     * end is the latest impact tick plus 16; tick drops the volley once now passes it.
     */
    private static final class Volley {
        int owner;
        int born;
        int end;
        final List<Bolt> bolts = new ArrayList<>();
    }

    /**
     * Active volleys; each owns its bolts, so removing a volley ends all of its bolts together.
     */
    private static final List<Volley> VOLLEYS = new ArrayList<>();

    /**
     * Created by tick when a bolt lands on a loaded target; removed after 14 ticks.
     */
    private record Impact(Vec3 at, int born) {
    }

    private static final List<Impact> IMPACTS = new ArrayList<>();

    /**
     * Decoherence crackle on one entity, kept for 18 ticks.
     */
    private record Static(int entity, int born) {
    }

    private static final List<Static> STATICS = new ArrayList<>();

    /**
     * kind 0 draws violet rings, kind 1 a gold flare with END_ROD particles, any other value a
     * blue ring and sparks.
     */
    private record Combo(int entity, int kind, int born) {
    }

    private static final List<Combo> COMBOS = new ArrayList<>();

    /**
     * radius bounds the expanding rings, targets receive arcs for the first 12 ticks; removed
     * after 20 ticks.
     */
    private record Burst(Vec3 c, float radius, float damage, int born, int[] targets) {
    }

    private static final List<Burst> BURSTS = new ArrayList<>();

    /** A deployed decoy and the entities it drew. */
    private static final class Decoy {
        /**
         * until is the deploy tick plus the lifetime from the packet; ended and endAt are set once
         * by decoyEnd. A decoy is removed 10 ticks after ending, or 20 ticks after until if it
         * never ends.
         */
        Vec3 pos;
        int born;
        int until;
        int[] drawn;
        boolean ended;
        int endAt;
    }

    /**
     * Keyed by the deploying entity id, so a second decoy from the same entity replaces the first,
     * and the decoy's afterimages are queued under that id.
     */
    private static final Int2ObjectOpenHashMap<Decoy> DECOYS = new Int2ObjectOpenHashMap<>();

    /** A projectile found near a barrage point, trailed for a short while. */
    private static final class Reflected {
        /**
         * id is the projectile entity id; path keeps its newest 16 positions while it is being
         * followed.
         */
        final int id;
        final int born;
        final ArrayDeque<Vec3> path = new ArrayDeque<>();

        Reflected(int id, int born) {
            this.id = id;
            this.born = born;
        }
    }

    /**
     * Followed projectiles; tickSynergies grows their paths and removes them, reflectedGlow draws
     * them.
     */
    private static final List<Reflected> REFLECTED = new ArrayList<>();

    /** Barrage points waiting to be matched to a nearby projectile on the next tick. */
    private static final List<Vec3> PENDING_REFLECT = new ArrayList<>();

    /**
     * Last tick count passed to tick(); every born, on, off and refresh stamp copies it, so all
     * ages are measured in client ticks and only tick() moves it forward.
     */
    private static int now;

    // ==================== lifecycle ====================

    static void clear() {
        BLINKS.clear();
        PHASES.clear();
        SHOCKS.clear();
        FIELDS.clear();
        RIPPLES.clear();
        HELD.clear();
        DILATIONS.clear();
        TRAILS.clear();
        VOLLEYS.clear();
        IMPACTS.clear();
        STATICS.clear();
        COMBOS.clear();
        BURSTS.clear();
        DECOYS.clear();
        REFLECTED.clear();
        PENDING_REFLECT.clear();
    }

    /**
     * Global effect scale from the client config. It multiplies alphas and particle counts; loops
     * compare an int counter against the float product, so a fractional count rounds up, e.g. 26 *
     * 0.3 = 7.8 runs for i = 0..7, eight particles.
     */
    static float fx() {
        return FcsClientConfig.quantumFx();
    }

    /**
     * Effect scale times the config flash scale; used only for the white flash balls and stars so
     * they can be dimmed separately.
     */
    private static float flash() {
        return FcsClientConfig.quantumFx() * FcsClientConfig.flashScale();
    }

    /**
     * True exactly when one of the four collections that haze draws has an entry, letting a caller
     * skip the distortion pass when it would draw nothing.
     */
    static boolean hazeActive() {
        return !BLINKS.isEmpty() || !FIELDS.isEmpty() || !DILATIONS.isEmpty() || !SHOCKS.isEmpty();
    }

    /**
     * Covers every collection glow iterates plus the synergy state, so a false result means glow
     * would draw nothing.
     */
    static boolean glowActive() {
        return !BLINKS.isEmpty() || !PHASES.isEmpty() || !SHOCKS.isEmpty() || !FIELDS.isEmpty() || !HELD.isEmpty()
                || !DILATIONS.isEmpty() || !VOLLEYS.isEmpty() || !IMPACTS.isEmpty() || !STATICS.isEmpty()
                || !COMBOS.isEmpty() || !BURSTS.isEmpty() || !DECOYS.isEmpty() || !REFLECTED.isEmpty() || synergyGlow();
    }

    /** Anything the persistent synergy threads / marks / lines need to draw. */
    private static boolean synergyGlow() {
        // Datalink tags, a marked target, the local player's active links, or rebuilt threads each
        // give glow something to draw.
        return !QuantumClient.DATALINK.isEmpty() || QuantumClient.datalinkMarked >= 0
                || !QuantumClient.activeLinks.isEmpty() || !THREADS.isEmpty();
    }

    // ==================== packet intake ====================

    static void blink(NanoPackets.Fx f, boolean self) {
        // Packet layout: x, y, z is the departure point and a, b, c the destination; the first
        // targets entry is the tier, defaulting to 1 when the array is empty.
        Vec3 from = new Vec3(f.x(), f.y(), f.z());
        Vec3 to = new Vec3(f.a(), f.b(), f.c());
        int tier = f.targets().length > 0 ? f.targets()[0] : 1;
        BLINKS.add(new Blink(f.entityId(), from, to, now, tier));
        // freeze-frame afterimages along the path
        for (float k : new float[] { 0.0F, 0.3F, 0.55F, 0.8F }) {
            // Afterimages at 0, 30, 55 and 80 percent of the way; none sits on the destination
            // itself. They are queued before the level check so they are recorded even with no
            // level.
            NanoFx.ghost(f.entityId(), from.lerp(to, k), 10);
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // vortex at the departure shell, funnel at the destination
        for (int i = 0; i < 26 * fx(); i++) {
            // Zero-velocity REVERSE_PORTAL particles scattered with a Gaussian spread of 0.35
            // horizontally and between 0.2 and 1.9 above the departure point, roughly filling the
            // body's outline.
            mc.level.addParticle(ParticleTypes.REVERSE_PORTAL,
                    from.x + RNG.nextGaussian() * 0.35,
                    from.y + 0.2 + RNG.nextDouble() * 1.7,
                    from.z + RNG.nextGaussian() * 0.35, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 22 * fx(); i++) {
            // Each END_ROD leaves the destination in a random horizontal direction at speed 0.22,
            // with vertical speed between -0.048 and 0.072 so most rise slightly.
            double a = RNG.nextDouble() * Math.PI * 2.0;
            mc.level.addParticle(ParticleTypes.END_ROD, to.x, to.y + 0.9, to.z,
                    Math.cos(a) * 0.22, (RNG.nextDouble() - 0.4) * 0.12, Math.sin(a) * 0.22);
        }
    }

    static void phaseOn(int entity, int ticks, int tier) {
        // Always a fresh entry, so a repeated start restarts the fade-in and clears any pending
        // off stamp.
        Phase p = new Phase();
        p.on = now;
        // Clamped so a zero or negative duration still expires the phase 41 ticks after it starts.
        p.max = Math.max(1, ticks);
        p.tier = tier;
        PHASES.put(entity, p);
    }

    static void phaseOff(NanoPackets.Fx f) {
        // Only the first stop counts; a repeated phaseOff keeps the earlier off tick so the
        // fade-out is not restarted.
        Phase p = PHASES.get(f.entityId());
        if (p != null && p.off < 0) {
            p.off = now;
        }
        // b is the shock radius and c greater than zero marks it heavy; with b at or below zero
        // only the small exit burst below is spawned.
        if (f.b() > 0.0F) {
            SHOCKS.add(new Shock(new Vec3(f.x(), f.y() + 0.9, f.z()), f.b(), now, f.targets(), f.c() > 0.0F));
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // bright exit burst, stronger when a shock goes off
        for (int i = 0; i < (f.b() > 0.0F ? 36 : 12) * fx(); i++) {
            double a = RNG.nextDouble() * Math.PI * 2.0;
            double s = f.b() > 0.0F ? 0.6 : 0.2;
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, f.x(), f.y() + 0.9, f.z(),
                    Math.cos(a) * s, (RNG.nextDouble() - 0.5) * 0.2, Math.sin(a) * s);
        }
    }

    static void fieldOn(int entity, float radius, int tier, boolean fresh) {
        // A live field is reused so a refresh only updates radius, tier and refresh; a missing or
        // stopping field gets a new entry. fresh = false backdates on by 20 ticks, past the
        // 10-tick growth and 12-tick flash, so a field first learned of through a refresh appears
        // at full size at once.
        Field f = FIELDS.get(entity);
        if (f == null || f.off >= 0) {
            f = new Field();
            f.on = fresh ? now : now - 20;
            FIELDS.put(entity, f);
        }
        // The radius floor of 1 keeps the shell and ground ring visible even for a zero radius.
        f.radius = Math.max(1.0F, radius);
        f.tier = tier;
        f.refresh = now;
    }

    /** {@code reason} 2 scatters sparks from the shell, any other reason end rods. */
    static void fieldOff(int entity, int reason) {
        // The field may be unknown here; held tokens of this owner are still removed below.
        Field f = FIELDS.get(entity);
        if (f != null && f.off < 0) {
            f.off = now;
        }
        // Tokens go at once, without waiting for tick to notice the field is gone.
        HELD.removeIf(h -> h.owner == entity);
        Minecraft mc = Minecraft.getInstance();
        Entity e = mc.level == null ? null : mc.level.getEntity(entity);
        // Particles need both the field's radius and the loaded entity; directions are Gaussian
        // with the vertical part squashed by 0.7 before normalizing, placed on the shell and
        // drifting outward at 0.05.
        if (e != null && f != null) {
            Vec3 c = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
            for (int i = 0; i < 30 * fx(); i++) {
                Vec3 d = new Vec3(RNG.nextGaussian(), RNG.nextGaussian() * 0.7, RNG.nextGaussian()).normalize();
                Vec3 p = c.add(d.scale(f.radius));
                mc.level.addParticle(reason == 2 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                        p.x, p.y, p.z, d.x * 0.05, d.y * 0.05, d.z * 0.05);
            }
        }
    }

    /** Fresh captures: register held tokens and ripple hit points. */
    static void fieldCatch(NanoPackets.Fx f) {
        // points is a flat x, y, z array; the loop bound i + 2 < length ignores one or two
        // trailing floats.
        Vec3 c = new Vec3(f.x(), f.y(), f.z());
        float[] p = f.points();
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i + 2 < p.length; i += 3) {
            Vec3 at = new Vec3(p[i], p[i + 1], p[i + 2]);
            Vec3 n = at.subtract(c);
            // A catch point within 0.01 of the center has no usable direction, so its ripple is
            // centered on straight up.
            RIPPLES.add(new Ripple(f.entityId(), n.lengthSqr() < 1.0E-4 ? new Vec3(0, 1, 0) : n.normalize(), now));
            HELD.add(new Held(at, now, f.entityId()));
            if (mc.level != null) {
                for (int k = 0; k < 8; k++) {
                    mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                            RNG.nextGaussian() * 0.12, RNG.nextGaussian() * 0.12, RNG.nextGaussian() * 0.12);
                }
            }
        }
        // Keeps the newest 96 tokens by dropping the oldest from the front of the list.
        if (HELD.size() > 96) {
            HELD.subList(0, HELD.size() - 96).clear();
        }
    }

    static void dilationOn(int entity, float radius, int left, int max, boolean fresh) {
        // Same reuse rule as fieldOn; a non-fresh start is backdated 12 ticks, exactly the fade-in
        // length, so the time field shows at full radius immediately.
        Dilation d = DILATIONS.get(entity);
        if (d == null || d.off >= 0) {
            d = new Dilation();
            d.on = fresh ? now : now - 12;
            DILATIONS.put(entity, d);
        }
        d.radius = Math.max(1.0F, radius);
        d.left = left;
        d.max = Math.max(1, max);
        d.refresh = now;
    }

    static void dilationOff(int entity) {
        Dilation d = DILATIONS.get(entity);
        if (d != null && d.off < 0) {
            d.off = now;
        }
    }

    static void volley(NanoPackets.Fx f, boolean self) {
        // targets holds (wingman, target) id pairs and points holds (fire delay, impact delay,
        // bolt count) triples relative to now; the loop stops at whichever runs out first.
        // Example: ids {5, 9}, points {4, 10, 2} gives one bolt from 5 to 9 firing at now + 4,
        // landing at now + 10, drawing 2 strands, and end = now + 26.
        Volley v = new Volley();
        v.owner = f.entityId();
        v.born = now;
        int[] ids = f.targets();
        float[] t = f.points();
        int end = now;
        for (int i = 0, j = 0; i + 1 < ids.length && j + 2 < t.length; i += 2, j += 3) {
            Bolt b = new Bolt(ids[i], ids[i + 1], now + Math.round(t[j]), now + Math.round(t[j + 1]),
                    Math.max(1, Math.round(t[j + 2])), ids[i] * 31 + i);
            v.bolts.add(b);
            end = Math.max(end, b.impactAt);
        }
        // With no complete pair end stays now, so an empty volley still lives 16 ticks and draws
        // nothing.
        v.end = end + 16;
        VOLLEYS.add(v);
    }

    static void decohere(int entity) {
        STATICS.add(new Static(entity, now));
    }

    static void combo(int entity, int kind) {
        // The combo entry is recorded even when the entity is not loaded; only the particle ring
        // needs it.
        COMBOS.add(new Combo(entity, kind, now));
        Minecraft mc = Minecraft.getInstance();
        Entity e = mc.level == null ? null : mc.level.getEntity(entity);
        if (e == null) {
            return;
        }
        for (int i = 0; i < 24 * fx(); i++) {
            double a = RNG.nextDouble() * Math.PI * 2.0;
            mc.level.addParticle(kind == 1 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                    e.getX(), e.getY() + 1.0, e.getZ(), Math.cos(a) * 0.3, (RNG.nextDouble() - 0.3) * 0.2, Math.sin(a) * 0.3);
        }
    }

    static void resonance(NanoPackets.Fx f) {
        // a is the ring radius, b is stored with the burst, targets receive arcs.
        BURSTS.add(new Burst(new Vec3(f.x(), f.y(), f.z()), f.a(), f.b(), now, f.targets()));
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (int i = 0; i < 40 * fx(); i++) {
            double a = RNG.nextDouble() * Math.PI * 2.0;
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, f.x(), f.y() + 0.2, f.z(),
                    Math.cos(a) * 0.7, 0.05, Math.sin(a) * 0.7);
        }
    }

    static void decoy(NanoPackets.Fx f) {
        Decoy d = new Decoy();
        d.pos = new Vec3(f.x(), f.y(), f.z());
        d.born = now;
        // The float lifetime is truncated and floored at 1, e.g. 0.5 becomes 1 tick.
        d.until = now + Math.max(1, (int) f.a());
        d.drawn = f.targets();
        DECOYS.put(f.entityId(), d);
    }

    static void decoyEnd(int entity) {
        Decoy d = DECOYS.get(entity);
        // Ends a decoy only once; later calls and unknown ids do nothing.
        if (d != null && !d.ended) {
            d.ended = true;
            d.endAt = now;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                return;
            }
            for (int i = 0; i < 20 * fx(); i++) {
                mc.level.addParticle(ParticleTypes.REVERSE_PORTAL,
                        d.pos.x + RNG.nextGaussian() * 0.3, d.pos.y + 0.2 + RNG.nextDouble() * 1.7,
                        d.pos.z + RNG.nextGaussian() * 0.3, 0.0, 0.0, 0.0);
            }
        }
    }

    static void barrage(NanoPackets.Fx f) {
        // Points are only queued here; tickSynergies matches them to projectiles on its next run
        // and then clears the queue.
        float[] p = f.points();
        for (int i = 0; i + 2 < p.length; i += 3) {
            PENDING_REFLECT.add(new Vec3(p[i], p[i + 1], p[i + 2]));
        }
    }

    // ==================== tick ====================

    static void tick(Minecraft mc, int ticks) {
        // now is updated before the level check so packets arriving without a level still get
        // current stamps. Order inside matters: expiry first, then particles for what survived,
        // then the synergy step.
        now = ticks;
        if (mc.level == null) {
            return;
        }
        // expire finished effects
        BLINKS.removeIf(b -> now - b.born > 16);
        SHOCKS.removeIf(s -> now - s.born > 18);
        RIPPLES.removeIf(r -> now - r.born > 14);
        IMPACTS.removeIf(i -> now - i.born > 14);
        STATICS.removeIf(s -> now - s.born > 18);
        // Checks FIELDS before this tick's field expiry runs, so tokens of a field that expires on
        // this tick are removed on the next one.
        HELD.removeIf(h -> now - h.born > 600 || !FIELDS.containsKey(h.owner));
        // A stopped phase stays 8 ticks, long enough for the 6-tick phaseGlow fade; one never
        // stopped stays max + 40 ticks past its start.
        PHASES.int2ObjectEntrySet().removeIf(en -> {
            Phase p = en.getValue();
            return p.off >= 0 ? now - p.off > 8 : now - p.on > p.max + 40;
        });
        // A stopped field stays 12 ticks for its 10-tick fade; an unstopped one lapses 45 ticks
        // after its last fieldOn, so the server must keep refreshing it.
        FIELDS.int2ObjectEntrySet().removeIf(en -> {
            Field f = en.getValue();
            return f.off >= 0 ? now - f.off > 12 : now - f.refresh > 45;
        });
        // Dilations follow the same rule, with 14 ticks after a stop to cover the 14-tick fade.
        DILATIONS.int2ObjectEntrySet().removeIf(en -> {
            Dilation d = en.getValue();
            return d.off >= 0 ? now - d.off > 14 : now - d.refresh > 45;
        });

        // echoes while phasing
        for (Int2ObjectMap.Entry<Phase> e : PHASES.int2ObjectEntrySet()) {
            Phase p = e.getValue();
            Entity ent = mc.level.getEntity(e.getIntKey());
            // Only active phases on loaded entities echo; a stopped phase keeps drawing its fade
            // but spawns nothing.
            if (ent == null || p.off >= 0) {
                continue;
            }
            // An afterimage on every third tick of the phase, starting one tick after it began.
            if ((now - p.on) % 3 == 1) {
                NanoFx.ghost(ent.getId(), ent.position(), 11);
            }
            // About 0.6 * fx chance per tick of one drifting portal particle on the body.
            if (RNG.nextFloat() < 0.6F * fx()) {
                mc.level.addParticle(ParticleTypes.REVERSE_PORTAL, ent.getRandomX(0.6), ent.getRandomY(),
                        ent.getRandomZ(0.6), 0.0, 0.02, 0.0);
            }
        }

        // dilation: particle shell + trails for whatever flies through it
        Set<Integer> seen = new HashSet<>();
        for (Int2ObjectMap.Entry<Dilation> e : DILATIONS.int2ObjectEntrySet()) {
            Dilation d = e.getValue();
            Entity ent = mc.level.getEntity(e.getIntKey());
            if (ent == null || d.off >= 0) {
                continue;
            }
            // Shell center is the entity's mid-height, the same point haze and glow use.
            Vec3 c = ent.position().add(0.0, ent.getBbHeight() * 0.5, 0.0);
            for (int i = 0; i < 3 * fx(); i++) {
                // Directions have their vertical part halved before normalizing, then the distance
                // is a uniform fraction of the radius, so particles fill the sphere and crowd
                // toward the center.
                Vec3 p = c.add(new Vec3(RNG.nextGaussian(), RNG.nextGaussian() * 0.5, RNG.nextGaussian())
                        .normalize().scale(RNG.nextDouble() * d.radius));
                mc.level.addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, 0.0, 0.004, 0.0);
            }
            // The cube query is a coarse prefilter; the predicate trims it to the actual sphere.
            for (Projectile pr : mc.level.getEntitiesOfClass(Projectile.class,
                    new AABB(c, c).inflate(d.radius), x -> x.distanceToSqr(c) <= d.radius * d.radius)) {
                // A projectile inside two overlapping dilations gets two points per tick.
                ArrayDeque<Vec3> trail = TRAILS.computeIfAbsent(pr.getId(), k -> new ArrayDeque<>());
                trail.addLast(pr.position());
                // Keeps the newest 24 positions.
                if (trail.size() > 24) {
                    trail.removeFirst();
                }
                seen.add(pr.getId());
            }
        }
        TRAILS.int2ObjectEntrySet().removeIf(en -> !seen.contains(en.getIntKey()));

        // volleys: muzzle sparks when a bolt fires, flash and sparks when it lands
        for (Iterator<Volley> it = VOLLEYS.iterator(); it.hasNext();) {
            Volley v = it.next();
            if (now > v.end) {
                it.remove();
                continue;
            }
            for (Bolt b : v.bolts) {
                // fired latches even when the wingman is not loaded, so a late-loading wingman
                // never gets muzzle sparks.
                if (!b.fired && now >= b.fireAt) {
                    b.fired = true;
                    Entity w = mc.level.getEntity(b.wingman);
                    if (w != null) {
                        for (int k = 0; k < 10 * fx(); k++) {
                            mc.level.addParticle(ParticleTypes.END_ROD, w.getX(), w.getEyeY(), w.getZ(),
                                    RNG.nextGaussian() * 0.08, RNG.nextGaussian() * 0.08, RNG.nextGaussian() * 0.08);
                        }
                    }
                }
                // hit latches before the target lookup; a missing target skips only this bolt's
                // impact, and continue moves on to the next bolt.
                if (!b.hit && now >= b.impactAt) {
                    b.hit = true;
                    Entity t = mc.level.getEntity(b.target);
                    if (t == null) {
                        continue;
                    }
                    // Impacts land at 55 percent of the target's height, the same aim point
                    // volleyGlow uses for the reticle and flight path.
                    Vec3 at = t.position().add(0.0, t.getBbHeight() * 0.55, 0.0);
                    IMPACTS.add(new Impact(at, now));
                    mc.level.addParticle(ParticleTypes.FLASH, at.x, at.y, at.z, 0, 0, 0);
                    for (int k = 0; k < 18 * fx(); k++) {
                        mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                                RNG.nextGaussian() * 0.35, RNG.nextGaussian() * 0.35, RNG.nextGaussian() * 0.35);
                    }
                }
            }
        }

        // decoherence: crackling on affected bodies
        for (Static s : STATICS) {
            Entity e = mc.level.getEntity(s.entity);
            // Each decoherence entry has a 50 percent chance per tick of one rising spark.
            if (e != null && RNG.nextInt(2) == 0) {
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, e.getRandomX(0.7), e.getRandomY(), e.getRandomZ(0.7),
                        0.0, 0.03, 0.0);
            }
        }

        tickSynergies(mc);
    }

    /**
     * h0 and h1 are relative heights (0..1) of the two linked units on the wearer, color is a
     * packed RGB int, and index is the thread's position in its player's list, used to spread
     * threads around the body.
     */
    private record LinkThread(float h0, float h1, int color, int index) {
    }

    /** Per player: the synergy threads orbiting them. */
    private static final Int2ObjectOpenHashMap<List<LinkThread>> THREADS = new Int2ObjectOpenHashMap<>();

    /** Ticks combos, bursts, decoys, the reflection streaks, and the rate-limited synergy-thread sync. */
    private static void tickSynergies(Minecraft mc) {
        // Combos last 18 ticks and bursts 20, matching the fades in comboGlow and burstGlow.
        COMBOS.removeIf(c -> now - c.born > 18);
        BURSTS.removeIf(b -> now - b.born > 20);
        DECOYS.int2ObjectEntrySet().removeIf(en -> {
            Decoy d = en.getValue();
            // An ended decoy stays 10 ticks for its fade; an unended one is removed 20 ticks after
            // until with no fade.
            return d.ended ? now - d.endAt > 10 : now > d.until + 20;
        });
        // decoy self-echoes while active
        for (Int2ObjectMap.Entry<Decoy> e : DECOYS.int2ObjectEntrySet()) {
            Decoy d = e.getValue();
            // Roughly an 85 percent chance of an afterimage on every third tick since deployment.
            if (!d.ended && (now - d.born) % 3 == 0 && RNG.nextFloat() < 0.85F) {
                NanoFx.ghost(e.getIntKey(), d.pos, 10);
            }
        }
        // match each barrage point to the first projectile near it
        if (!PENDING_REFLECT.isEmpty()) {
            // Only the first projectile in a 1.2-block cube around each point is taken; points
            // with none are discarded, and two points near one projectile add it twice.
            for (Vec3 at : PENDING_REFLECT) {
                for (Projectile p : mc.level.getEntitiesOfClass(Projectile.class, new AABB(at, at).inflate(1.2))) {
                    REFLECTED.add(new Reflected(p.getId(), now));
                    break;
                }
            }
            PENDING_REFLECT.clear();
        }
        for (Iterator<Reflected> it = REFLECTED.iterator(); it.hasNext();) {
            Reflected r = it.next();
            Entity e = mc.level.getEntity(r.id);
            // After 30 ticks or once the projectile is gone the path stops growing; the entry is
            // kept until 40 ticks so the 30..40 fade in reflectedGlow can play, but it is dropped
            // at once if the projectile vanished before any point was recorded.
            if (e == null || now - r.born > 30) {
                // keep a stub trail that fades once the projectile is gone
                if (now - r.born > 40 || (e == null && r.path.isEmpty())) {
                    it.remove();
                }
                continue;
            }
            r.path.addLast(e.position());
            // Keeps the newest 16 points.
            if (r.path.size() > 16) {
                r.path.removeFirst();
            }
        }
        // synergy threads: rebuilt every 5 ticks
        if (now % 5 != 0 || mc.player == null) {
            return;
        }
        THREADS.clear();
        int n = 0;
        for (Player p : mc.level.players()) {
            // Only players within 48 blocks of the local player who are not invisible get threads.
            if (p.distanceToSqr(mc.player) > 48 * 48 || p.isInvisible()) {
                continue;
            }
            // The local player's links come from QuantumClient.activeLinks; other players' from
            // QuantumLinks.activeKeys.
            List<String> keys = p == mc.player ? QuantumClient.activeLinks : QuantumLinks.activeKeys(p);
            if (keys.isEmpty()) {
                continue;
            }
            List<LinkThread> list = new ArrayList<>();
            int i = 0;
            for (String key : keys) {
                // Keys whose units lookup returns null are skipped and do not consume an index.
                String[] u = QuantumLinks.units(key);
                if (u == null) {
                    continue;
                }
                QuantumSynergy s = QuantumSynergy.byId(key);
                // An unknown synergy id falls back to a fixed packed color.
                list.add(new LinkThread(height(p, u[0]), height(p, u[1]),
                        s == null ? 0x9EF0FF : s.color, i++));
            }
            THREADS.put(p.getId(), list);
            // Counts players that had a non-empty key list, even if every key was skipped, and
            // stops after the eighth.
            if (++n >= 8) { // at most 8 players
                return;
            }
        }
    }

    /** 0..1 relative height of a powered unit on the wearer (threads orbit at this level). */
    private static float height(Player p, String key) {
        // Falls back to 0.62 when the unit key is unknown or no worn piece with it has a slot.
        // Example: a unit on the boots gives 0.1, which threadsGlow multiplies by body height,
        // 0.18 for a 1.8-tall player.
        UnitRef unit = UnitRef.byKey(key);
        if (unit == null) {
            return 0.62F;
        }
        ItemStack piece = SuitModules.wornPieceWith(p, unit);
        EquipmentSlot slot = SuitModules.slotOf(piece);
        if (slot == null) {
            return 0.62F;
        }
        // Head 0.9, legs 0.38, feet 0.1; chest and any other slot share the 0.62 default.
        return switch (slot) {
            case HEAD -> 0.9F;
            case LEGS -> 0.38F;
            case FEET -> 0.1F;
            default -> 0.62F;
        };
    }

    // ==================== look overrides for the model layer ====================

    /** Phase look (body alpha, grid shimmer, refract), or null when the player isn't phasing. */
    static float[] phaseLook(Player player, float partial) {
        // Returns {body alpha, grid shimmer times fx, refraction}. Stays non-null until tick
        // removes the phase, so after the 6-tick fade-out it returns body 1, grid 0, refraction 0
        // for two more ticks.
        Phase p = PHASES.get(player.getId());
        if (p == null) {
            return null;
        }
        float t = now + partial;
        float body;
        float grid;
        float refract;
        if (p.off < 0) {
            // Fade-in over 4 ticks: body drops from 1 toward 0.3, refraction rises to 0.75 (0.375
            // two ticks in), and the grid shimmers between 0.2 and 0.8 with up to 0.7 extra right
            // at the start.
            float k = Mth.clamp((t - p.on) / 4.0F, 0.0F, 1.0F);
            body = 1.0F - 0.7F * NanoFx.smooth(0.0F, 1.0F, k);
            grid = (0.5F + 0.3F * (float) Math.sin(t * 1.3F)) + (1.0F - k) * 0.7F;
            refract = 0.75F * k;
        } else {
            // Fade-out over 6 ticks after the stop: body returns to 1, grid falls from 0.9 and
            // refraction from 0.6 to 0.
            float k = Mth.clamp((t - p.off) / 6.0F, 0.0F, 1.0F);
            body = NanoFx.smooth(0.0F, 1.0F, k);
            grid = (1.0F - k) * 0.9F;
            refract = (1.0F - k) * 0.6F;
        }
        return new float[] { body, grid * fx(), refract };
    }

    // ==================== world rendering ====================

    /**
     * Soft distortion pass: blink paths, propagating shock fronts, and fresnel shells for fields and
     * dilations.
     */
    static void haze(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial, Minecraft mc) {
        float f = fx();
        // Blink: a band along the path plus a ring at the destination
        for (Blink b : BLINKS) {
            float age = (now - b.born) + partial;
            // Blink haze fades out over 12 ticks; near-invisible entries are skipped before any
            // geometry is built.
            float s = Mth.clamp(1.0F - age / 12.0F, 0.0F, 1.0F) * f;
            if (s <= 0.01F) {
                continue;
            }
            NanoFx.ribbon(vc, m, b.from.add(0, 0.9, 0), b.to.add(0, 0.9, 0), cam, 1.1F, 0.6F, 0.6F, 1.0F,
                    s * 0.7F, s, true);
            // The destination ring shrinks from 1.8 to 0.2 over the first 3 ticks, then grows by
            // 0.28 per tick, e.g. 1.0 at age 1.5 and 2.26 at age 10.
            float r = age < 3.0F ? 1.6F * (1.0F - age / 3.0F) + 0.2F : 0.3F + (age - 3.0F) * 0.28F;
            NanoFx.ringFlat(vc, m, b.to.add(0, 0.05, 0), r, 0.6F, 0.6F, 0.6F, 1.0F, s, 36, true);
        }
        // propagating geometry shocks: the expanding front
        for (Shock s : SHOCKS) {
            float age = (now - s.born) + partial;
            // The front eases out to the full radius over 8 ticks and then fades over 8 more; the
            // front never drops below 0.2 so the band always has size.
            float k = Mth.clamp(age / 8.0F, 0.0F, 1.0F);
            float a = (age < 8.0F ? 1.0F : Mth.clamp(1.0F - (age - 8.0F) / 8.0F, 0.0F, 1.0F)) * f;
            if (a <= 0.01F) {
                continue;
            }
            float front = Math.max(0.2F, s.radius * NanoFx.easeOut(k));
            NanoFx.ringBand(vc, m, s.c, front, 1.0F, 0.6F, 0.6F, 1.0F, a, 48, true);
        }
        // fields: a fresnel shell, skipped for the wearer's own field in first person
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        for (Int2ObjectMap.Entry<Field> en : FIELDS.int2ObjectEntrySet()) {
            Entity ent = mc.level.getEntity(en.getIntKey());
            if (ent == null || (firstPerson && ent == mc.player)) {
                continue;
            }
            Field fl = en.getValue();
            // Shells grow over 10 ticks from on and fade over 10 ticks from off, the same timing
            // fieldGlow uses.
            float grow = NanoFx.easeOut(Mth.clamp((now - fl.on + partial) / 10.0F, 0.0F, 1.0F));
            float fade = fl.off >= 0 ? Mth.clamp(1.0F - (now - fl.off + partial) / 10.0F, 0.0F, 1.0F) : 1.0F;
            shellHaze(vc, m, center(ent, partial), fl.radius * grow, cam, 0.75F * fade * f);
        }
        // time fields: a stronger distortion shell
        for (Int2ObjectMap.Entry<Dilation> en : DILATIONS.int2ObjectEntrySet()) {
            Entity ent = mc.level.getEntity(en.getIntKey());
            if (ent == null) {
                continue;
            }
            Dilation d = en.getValue();
            // Dilations grow over 12 ticks and fade over 14; during the fade the radius swells by
            // up to 15 percent, e.g. 1.15 times the radius once out reaches 0.
            float in = Mth.clamp((now - d.on + partial) / 12.0F, 0.0F, 1.0F);
            float out = d.off >= 0 ? Mth.clamp(1.0F - (now - d.off + partial) / 14.0F, 0.0F, 1.0F) : 1.0F;
            float r = d.radius * NanoFx.easeOut(in) * (d.off >= 0 ? 1.0F + 0.15F * (1.0F - out) : 1.0F);
            if (firstPerson && ent == mc.player) {
                // instead of a shell around the camera: two slowly expanding ground rings at the feet
                for (int k = 0; k < 2; k++) {
                    // u runs 0..1 about every 167 ticks (1 / 0.006); the second ring is half a
                    // cycle behind, and each ring's alpha falls as it widens.
                    float u = (((now + partial) * 0.006F) + k * 0.5F) % 1.0F;
                    NanoFx.ringFlat(vc, m, ent.getPosition(partial).add(0, 0.06, 0), r * u, 0.8F, 0.6F, 0.5F,
                            1.0F, 0.45F * (1.0F - u) * out * f, 48, true);
                }
                continue;
            }
            shellHaze(vc, m, center(ent, partial), r, cam, 0.95F * out * f);
        }
    }

    /** An additive fresnel shell at {@code c} of radius {@code r}. */
    private static void shellHaze(VertexConsumer vc, Matrix4f m, Vec3 c, float r, Vec3 cam, float strength) {
        // Shells smaller than 0.2 or too faint are skipped entirely.
        if (r < 0.2F || strength <= 0.01F) {
            return;
        }
        // 12 latitude bands by 28 longitude steps gives 336 quads, each corner weighted by its own
        // rim factor so the shell is brightest at its silhouette.
        int lat = 12;
        int lon = 28;
        for (int i = 0; i < lat; i++) {
            double t0 = -Math.PI / 2 + i * Math.PI / lat;
            double t1 = t0 + Math.PI / lat;
            for (int j = 0; j < lon; j++) {
                double p0 = j * Math.PI * 2 / lon;
                double p1 = p0 + Math.PI * 2 / lon;
                Vec3 a = sphere(c, r, t0, p0);
                Vec3 b = sphere(c, r, t0, p1);
                Vec3 d = sphere(c, r, t1, p1);
                Vec3 e = sphere(c, r, t1, p0);
                NanoFx.quad(vc, m, a, b, d, e, 0.6F, 0.6F, 1.0F, rim(a, c, cam) * strength,
                        rim(b, c, cam) * strength, rim(d, c, cam) * strength, rim(e, c, cam) * strength);
            }
        }
    }

    private static Vec3 sphere(Vec3 c, float r, double lat, double lon) {
        // lat runs from -pi/2 at the bottom to pi/2 at the top, lon turns around the vertical
        // axis; the result is a point on the sphere of radius r around c.
        return c.add(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r, Math.cos(lat) * Math.sin(lon) * r);
    }

    /** Fresnel rim weight: bright where the surface grazes the view (the refracted-edge look). */
    private static float rim(Vec3 p, Vec3 c, Vec3 cam) {
        // n is the outward surface normal and v the view direction; a surface facing the camera
        // gives |n.v| = 1 and weight 0, a grazing one gives weight 1, and cubing makes it fall off
        // fast, e.g. x = 0.5 gives 0.125.
        Vec3 n = p.subtract(c).normalize();
        Vec3 v = p.subtract(cam).normalize();
        float x = 1.0F - (float) Math.abs(n.dot(v));
        return x * x * x;
    }

    private static Vec3 center(Entity e, float partial) {
        // Mid-height at the interpolated position, the shared center for shells, rings and helix
        // endpoints.
        return e.getPosition(partial).add(0.0, e.getBbHeight() * 0.5, 0.0);
    }

    /** Crisp energy pass for every active effect. */
    static void glow(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial, Minecraft mc, RenderLevelStageEvent event) {
        // t is the fractional tick count used by every helper; all of them draw into the same
        // consumer in the order below.
        float t = now + partial;

        for (Blink b : BLINKS) {
            blinkGlow(vc, m, b, cam, t, event);
        }
        for (Int2ObjectMap.Entry<Phase> en : PHASES.int2ObjectEntrySet()) {
            Entity ent = mc.level.getEntity(en.getIntKey());
            if (ent != null) {
                phaseGlow(vc, m, ent, en.getValue(), cam, t, partial, mc);
            }
        }
        for (Shock s : SHOCKS) {
            shockGlow(vc, m, s, cam, t, partial, mc);
        }
        for (Int2ObjectMap.Entry<Field> en : FIELDS.int2ObjectEntrySet()) {
            Entity ent = mc.level.getEntity(en.getIntKey());
            if (ent != null) {
                fieldGlow(vc, m, ent, en.getValue(), cam, t, partial, mc);
            }
        }
        for (Held h : HELD) {
            heldGlow(vc, m, h, cam, t, event);
        }
        for (Int2ObjectMap.Entry<Dilation> en : DILATIONS.int2ObjectEntrySet()) {
            Entity ent = mc.level.getEntity(en.getIntKey());
            if (ent != null) {
                dilationGlow(vc, m, ent, en.getValue(), cam, t, partial, mc);
            }
        }
        for (Int2ObjectMap.Entry<ArrayDeque<Vec3>> en : TRAILS.int2ObjectEntrySet()) {
            trailGlow(vc, m, en.getValue(), cam);
        }
        for (Volley v : VOLLEYS) {
            volleyGlow(vc, m, v, cam, t, partial, mc);
        }
        for (Impact i : IMPACTS) {
            impactGlow(vc, m, i, cam, t, event);
        }
        for (Static s : STATICS) {
            staticGlow(vc, m, s, cam, t, partial, mc);
        }
        for (Combo c : COMBOS) {
            comboGlow(vc, m, c, cam, t, partial, mc, event);
        }
        for (Burst b : BURSTS) {
            burstGlow(vc, m, b, cam, t, partial, mc);
        }
        for (Int2ObjectMap.Entry<Decoy> en : DECOYS.int2ObjectEntrySet()) {
            decoyGlow(vc, m, en.getValue(), cam, t, partial, mc);
        }
        for (Reflected r : REFLECTED) {
            reflectedGlow(vc, m, r, cam, t);
        }
        threadsGlow(vc, m, cam, t, partial, mc);
        datalinkGlow(vc, m, cam, t, partial, mc);
        guidedPathsGlow(vc, m, cam, t, partial, mc);
    }

    private static void blinkGlow(VertexConsumer vc, Matrix4f m, Blink b, Vec3 cam, float t,
            RenderLevelStageEvent e) {
        // The beam and strokes fade over 10 ticks; tier 2 or higher switches the core color from
        // violet to magenta.
        float age = t - b.born;
        float f = fx();
        float fl = flash();
        float s = Mth.clamp(1.0F - age / 10.0F, 0.0F, 1.0F);
        Vec3 a0 = b.from.add(0, 0.9, 0);
        Vec3 a1 = b.to.add(0, 0.9, 0);
        float[] core = b.tier >= 2 ? MAGENTA : VIOLET;

        // pale bolt: packed beam + twin offset strokes
        if (s > 0.01F) {
            FxDraw.beam(vc, m, a0, a1, cam, 0.22F * s, core[0], core[1], core[2], 0.5F * s * f, 0.95F * s * f);
            // Two thin strokes at heights 0.25 and 1.6 bracket the beam, which runs at 0.9.
            for (float h : new float[] { 0.25F, 1.6F }) {
                NanoFx.ribbon(vc, m, b.from.add(0, h, 0), b.to.add(0, h, 0), cam, 0.05F, CYAN[0], CYAN[1], CYAN[2],
                        0.15F * s * f, 0.55F * s * f, false);
            }
        }
        // entry burst at the old shell
        if (age < 7.0F) {
            // The entry ball and ring shrink from 0.9 to nothing over 7 ticks.
            float k = age / 7.0F;
            NanoFx.ball(vc, m, a0, 0.9F * (1.0F - k), core, 0.8F * (1.0F - k) * f, cam);
            FxDraw.ring(vc, m, a0, new Vec3(0, 1, 0), 0.9F * (1.0F - k), 0.12F, core[0], core[1], core[2],
                    0.7F * (1.0F - k) * f, 32);
        }
        // exit bloom at the destination: white flash + expanding collapse ring
        if (age < 3.0F) {
            float k = age / 3.0F;
            // For 3 ticks a white ring collapses from 1.75 to 0.15; from age 3 to 15 two ground
            // rings expand, the outer from 0.3 to 3.5 and the inner from 0.2 to 2.2.
            FxDraw.ring(vc, m, a1, new Vec3(0, 1, 0), 1.6F * (1.0F - k) + 0.15F, 0.2F, WHITE[0], WHITE[1], WHITE[2],
                    0.9F * f, 40);
        } else if (age < 15.0F) {
            float k = (age - 3.0F) / 12.0F;
            NanoFx.ringFlat(vc, m, b.to.add(0, 0.05, 0), 0.3F + k * 3.2F, 0.16F, core[0], core[1], core[2],
                    0.8F * (1.0F - k) * f, 48, false);
            NanoFx.ringFlat(vc, m, b.to.add(0, 0.07, 0), 0.2F + k * 2.0F, 0.07F, CYAN[0], CYAN[1], CYAN[2],
                    0.6F * (1.0F - k) * f, 40, false);
        }
        if (age < 6.0F) {
            float k = 1.0F - age / 6.0F;
            // The star uses the camera's left and up vectors so it faces the view, and shrinks
            // from 1.6 to 0.3 over 6 ticks with flash-scaled alpha.
            FxDraw.star(vc, m, a1, e.getCamera().getLeftVector(), e.getCamera().getUpVector(),
                    1.3F * k + 0.3F, WHITE[0], WHITE[1], WHITE[2], k * fl);
        }
    }

    private static void phaseGlow(VertexConsumer vc, Matrix4f m, Entity e, Phase p, Vec3 cam, float t, float partial,
            Minecraft mc) {
        // skipped for the wearer's own first-person view
        if (e == mc.player && mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        // Fades in over 3 ticks and out over 6 ticks after the stop.
        float on = p.off >= 0 ? Mth.clamp(1.0F - (t - p.off) / 6.0F, 0.0F, 1.0F)
                : Mth.clamp((t - p.on) / 3.0F, 0.0F, 1.0F);
        if (on <= 0.01F) {
            return;
        }
        float f = fx();
        Vec3 base = e.getPosition(partial);
        float h = e.getBbHeight();
        // Outline radius is half the body width plus 0.25.
        float r = e.getBbWidth() * 0.5F + 0.25F;
        // thin rings climbing the outline
        for (int i = 0; i < 5; i++) {
            // Each ring climbs the full height about every 16.7 ticks (1 / 0.06), five rings
            // spaced a fifth apart; sin(u * pi) keeps them invisible at the feet and head.
            float u = (t * 0.06F + i / 5.0F) % 1.0F;
            float[] c = (i % 2 == 0) ? MAGENTA : CYAN;
            NanoFx.ringFlat(vc, m, base.add(0, u * h, 0), r, 0.05F, c[0], c[1], c[2],
                    0.65F * on * f * (float) Math.sin(u * Math.PI), 24, false);
        }
        // twin helical strands around the body
        for (int strand = 0; strand < 2; strand++) {
            Vec3 prev = null;
            for (int i = 0; i <= 24; i++) {
                float u = i / 24.0F;
                // Two full turns over the body height, the strands half a turn apart, rotating
                // 0.25 radians per tick, each strand built from 24 segments.
                double ang = u * Math.PI * 4.0 + t * 0.25 + strand * Math.PI;
                Vec3 pt = base.add(Math.cos(ang) * r * 1.1, u * h, Math.sin(ang) * r * 1.1);
                float[] c = (strand == 0) ? MAGENTA : CYAN;
                if (prev != null) {
                    NanoFx.ribbon(vc, m, prev, pt, cam, 0.03F, c[0], c[1], c[2], 0.5F * on * f, 0.5F * on * f, false);
                }
                prev = pt;
            }
        }
    }

    private static void shockGlow(VertexConsumer vc, Matrix4f m, Shock s, Vec3 cam, float t, float partial,
            Minecraft mc) {
        float age = t - s.born;
        float f = fx();
        float k = Mth.clamp(age / 8.0F, 0.0F, 1.0F);
        // The glow holds for 8 ticks and fades over the next 10, two ticks longer than the haze
        // front.
        float fade = age < 8.0F ? 1.0F : Mth.clamp(1.0F - (age - 8.0F) / 10.0F, 0.0F, 1.0F);
        float r = Math.max(0.2F, s.radius * NanoFx.easeOut(k));

        // detonation flash
        if (age < 4.0F) {
            // A white ball grows from 0.4 over the first 4 ticks while its alpha falls to 0.
            NanoFx.ball(vc, m, s.c, 0.4F + age * 0.3F, WHITE, (1.0F - age / 4.0F) * flash(), cam);
        }
        if (s.heavy) {
            // Heavy shocks add a red band just inside the front, at 92 percent of its radius.
            NanoFx.ringBand(vc, m, s.c, r * 0.92F, 0.7F, RED[0], 0.35F, 0.6F, 0.8F * fade * f, 56, false);
        }
        // propagating front: energy band plus a ground ring in the shock color
        NanoFx.ringBand(vc, m, s.c, r, 0.30F, MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.75F * fade * f, 56, false);
        // The -0.88 offset cancels almost all of the 0.9 raise applied in phaseOff, putting the
        // ring just above the packet height.
        NanoFx.ringFlat(vc, m, s.c.add(0, -0.88, 0), r, 0.16F, VIOLET[0], VIOLET[1], VIOLET[2],
                0.6F * fade * f, 56, false);
        // meridians racing over the front
        for (int i = 0; i < 3; i++) {
            // Three meridians 60 degrees apart, slowly rotating with age.
            NanoFx.meridian(vc, m, s.c, r, (float) (i * Math.PI / 3 + age * 0.06F), 0.04F, MAGENTA,
                    0.3F * fade * f, cam);
        }
        // arcs bridging the front to the struck bodies
        if (age < 12.0F) {
            // Seeded by birth tick and age / 2, so arc jitter changes every 2 ticks instead of
            // every frame; arcs fade out over 12 ticks.
            Random rng = new Random(s.born * 17L + (long) (age / 2));
            for (int id : s.targets) {
                Entity e = mc.level.getEntity(id);
                if (e != null) {
                    NanoFx.arc(vc, m, s.c, e.getPosition(partial).add(0, e.getBbHeight() * 0.6, 0), cam, rng, 0.05F,
                            (1.0F - age / 12.0F) * f, MAGENTA);
                }
            }
        }
    }

    private static void fieldGlow(VertexConsumer vc, Matrix4f m, Entity e, Field fl, Vec3 cam, float t, float partial,
            Minecraft mc) {
        float f = fx();
        // Same growth and fade timing as the haze shell.
        float grow = NanoFx.easeOut(Mth.clamp((t - fl.on) / 10.0F, 0.0F, 1.0F));
        float fade = fl.off >= 0 ? Mth.clamp(1.0F - (t - fl.off) / 10.0F, 0.0F, 1.0F) : 1.0F;
        if (fade <= 0.01F) {
            return;
        }
        // shutdown flicker
        if (fl.off >= 0 && NanoFx.hash(e.getId(), (int) (t * 3.0F)) % 3 == 0) {
            fade *= 0.3F;
        }
        boolean inside = e == mc.player && mc.options.getCameraType().isFirstPerson();
        // dimmer when seen from inside in first person
        float self = inside ? 0.45F : 1.0F;
        Vec3 c = center(e, partial);
        // During shutdown the shell swells by up to 12 percent.
        float r = fl.radius * grow * (fl.off >= 0 ? 1.0F + 0.12F * (1.0F - fade) : 1.0F);
        float[] col = fl.tier >= 2 ? FIELD_BLUE : FIELD_BLUE;

        // lat = 9 gives latitude rings for i = 1..8, skipping both poles; each ring has 36
        // segments and odd rings are rotated half a segment so the lattice staggers.
        int lat = 9;
        int lon = 18;
        // latitude rings, alternately offset
        int steps = 36;
        for (int i = 1; i < lat; i++) {
            double th = -Math.PI / 2 + i * Math.PI / lat;
            Vec3 prev = null;
            for (int j = 0; j <= steps; j++) {
                double ph = j * Math.PI * 2 / steps + (i % 2) * Math.PI / steps;
                Vec3 p = sphere(c, r, th, ph);
                if (prev != null) {
                    segment(vc, m, prev, p, c, cam, col, t, i * 7 + j, 0.42F * fade * self * f);
                }
                prev = p;
            }
        }
        // meridian seams sweeping slowly over the shell
        for (int j = 0; j < lon; j++) {
            // 18 meridians, each 18 segments from pole to pole, drifting 0.004 radians per tick.
            double ph = j * Math.PI * 2 / lon + t * 0.004;
            Vec3 prev = null;
            for (int i = 0; i <= lat * 2; i++) {
                double th = -Math.PI / 2 + i * Math.PI / (lat * 2);
                Vec3 p = sphere(c, r, th, ph);
                if (prev != null) {
                    segment(vc, m, prev, p, c, cam, col, t, j * 5 + i, 0.30F * fade * self * f);
                }
                prev = p;
            }
        }
        // growth flash
        float age = t - fl.on;
        // A white ground ring sweeps out to the shell radius over the first 12 ticks after on.
        if (age < 12.0F) {
            float k = age / 12.0F;
            NanoFx.ringFlat(vc, m, e.getPosition(partial).add(0, 0.05, 0), r * k + 0.2F, 0.25F, WHITE[0], WHITE[1],
                    WHITE[2], 0.8F * (1.0F - k) * f, 56, false);
        }
        // ground ring where the shell meets the wearer's foot level
        NanoFx.ringFlat(vc, m, e.getPosition(partial).add(0, 0.04, 0), (float) Math.sqrt(Math.max(0, r * r
                - (c.y - e.getPosition(partial).y) * (c.y - e.getPosition(partial).y))), 0.12F, col[0], col[1], col[2],
                0.55F * fade * f, 56, false);

        // caught impacts: two widening circles on the shell around the hit direction
        for (Ripple rp : RIPPLES) {
            // Only ripples of this field's entity; the angular radius grows from 0.08 by 0.07
            // radians per tick, the inner circle at 60 percent of it, both fading over 14 ticks.
            if (rp.entity != e.getId()) {
                continue;
            }
            float ra = t - rp.born;
            float theta = 0.08F + ra * 0.07F;
            float a = Mth.clamp(1.0F - ra / 14.0F, 0.0F, 1.0F) * f;
            domeCircle(vc, m, c, r * 1.01F, rp.normal, theta, cam, WHITE, a);
            domeCircle(vc, m, c, r * 1.01F, rp.normal, theta * 0.6F, cam, col, a * 0.8F);
        }
    }

    private static void segment(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 cam, float[] col, float t,
            int index, float alpha) {
        // rim-weighted opacity with a gentle wave along the lattice
        Vec3 mid = a.add(b).scale(0.5);
        float rim = rim(mid, c, cam);
        float wave = 0.5F + 0.5F * (float) Math.sin(index * 0.9F + t * 0.18F);
        float al = alpha * (0.15F + 0.85F * rim) * (0.55F + 0.45F * wave);
        if (al < 0.015F) {
            return;
        }
        NanoFx.ribbon(vc, m, a, b, cam, 0.035F, col[0], col[1], col[2], al, al, false);
    }

    private static void domeCircle(VertexConsumer vc, Matrix4f m, Vec3 c, float r, Vec3 axis, float theta, Vec3 cam,
            float[] col, float a) {
        if (a <= 0.01F) {
            return;
        }
        // t1 and t2 span the plane perpendicular to axis; each point is cos(theta) along the axis
        // plus sin(theta) around it, a circle at angle theta from the axis on the sphere. axis
        // must be a unit vector, which Ripple guarantees.
        Vec3 t1 = FxDraw.perp(axis);
        Vec3 t2 = axis.cross(t1).normalize();
        Vec3 prev = null;
        for (int i = 0; i <= 28; i++) {
            double ph = i * Math.PI * 2 / 28.0;
            Vec3 dir = axis.scale(Math.cos(theta)).add(t1.scale(Math.sin(theta) * Math.cos(ph)))
                    .add(t2.scale(Math.sin(theta) * Math.sin(ph)));
            Vec3 p = c.add(dir.scale(r));
            if (prev != null) {
                NanoFx.ribbon(vc, m, prev, p, cam, 0.06F, col[0], col[1], col[2], a, a, false);
            }
            prev = p;
        }
    }

    private static void heldGlow(VertexConsumer vc, Matrix4f m, Held h, Vec3 cam, float t, RenderLevelStageEvent e) {
        float f = fx();
        // held token: small pulsing ring facing the camera, with a star on catch
        float pulse = 0.6F + 0.4F * (float) Math.sin(t * 0.5F + h.born);
        Vec3 view = h.at.subtract(cam);
        // A token at the camera position has no view direction to face, so it is skipped.
        if (view.lengthSqr() < 1.0E-4) {
            return;
        }
        // The first ring faces the camera, the second lies flat; the star shows only during the
        // first 5 ticks after the catch.
        FxDraw.ring(vc, m, h.at, view.normalize(), 0.22F + 0.04F * pulse, 0.05F, FIELD_BLUE[0], FIELD_BLUE[1],
                FIELD_BLUE[2], 0.7F * pulse * f, 20);
        FxDraw.ring(vc, m, h.at, new Vec3(0, 1, 0), 0.30F, 0.03F, WHITE[0], WHITE[1], WHITE[2], 0.35F * f, 16);
        float age = t - h.born;
        if (age < 5.0F) {
            FxDraw.star(vc, m, h.at, e.getCamera().getLeftVector(), e.getCamera().getUpVector(),
                    0.5F * (1.0F - age / 5.0F) + 0.1F, 0.7F, 0.9F, 1.0F, (1.0F - age / 5.0F) * flash());
        }
    }

    private static void dilationGlow(VertexConsumer vc, Matrix4f m, Entity e, Dilation d, Vec3 cam, float t,
            float partial, Minecraft mc) {
        float f = fx();
        // Alpha is fade-in times fade-out; the radius follows the eased fade-in only.
        float in = Mth.clamp((t - d.on) / 12.0F, 0.0F, 1.0F);
        float out = d.off >= 0 ? Mth.clamp(1.0F - (t - d.off) / 14.0F, 0.0F, 1.0F) : 1.0F;
        float a = in * out * f;
        if (a <= 0.01F) {
            return;
        }
        float r = d.radius * NanoFx.easeOut(in);
        Vec3 feet = e.getPosition(partial);
        Vec3 c = center(e, partial);
        // Inside means the local player's own dilation seen in first person, where the cage would
        // surround the camera.
        boolean inside = e == mc.player && mc.options.getCameraType().isFirstPerson();

        // purple sphere cage: latitude rings plus meridians, hidden from inside in first person
        if (!inside) {
            // Five latitude rings at -60, -30, 0, 30 and 60 degrees; e.g. i = 2 sits 0.866 r above
            // center with radius 0.5 r.
            for (int i = -2; i <= 2; i++) {
                double lat = i * Math.PI / 6.0;
                NanoFx.ringFlat(vc, m, c.add(0, Math.sin(lat) * r, 0), (float) (Math.cos(lat) * r), 0.05F,
                        TIME[0], TIME[1], TIME[2], 0.28F * a, 64, false);
            }
            // Six meridians 30 degrees apart, turning 0.002 radians per tick.
            for (int j = 0; j < 6; j++) {
                NanoFx.meridian(vc, m, c, r, (float) (j * Math.PI / 6.0 + t * 0.002F), 0.035F, TIME,
                        0.16F * a, cam);
            }
        }
        // the field disc and an inner gold ring
        Vec3 g = feet.add(0, 0.05, 0);
        NanoFx.ringFlat(vc, m, g, r, 0.10F, TIME[0], TIME[1], TIME[2], 0.6F * a, 72, false);
        NanoFx.ringFlat(vc, m, g, r * 0.62F, 0.05F, GOLD[0], GOLD[1], GOLD[2], 0.35F * a, 64, false);

        // clock face on the floor: 60 ticks, every fifth longer, and two sweeping hands
        float spin = t * 0.004F;
        // Ticks run inward from the rim, every fifth one 0.9 long and thicker, the rest 0.35; the
        // face turns 0.004 radians per tick.
        for (int k = 0; k < 60; k++) {
            double ang = k * Math.PI / 30.0 + spin;
            float len = (k % 5 == 0) ? 0.9F : 0.35F;
            Vec3 p0 = g.add(Math.cos(ang) * (r - len), 0, Math.sin(ang) * (r - len));
            Vec3 p1 = g.add(Math.cos(ang) * r, 0, Math.sin(ang) * r);
            NanoFx.ribbon(vc, m, p0, p1, cam, (k % 5 == 0) ? 0.08F : 0.04F, TIME[0], TIME[1], TIME[2],
                    0.5F * a, 0.7F * a, false);
        }
        // The fast hand turns once about every 209 ticks and the slow one about every 2513.
        double hand1 = t * 0.03; // fast hand
        double hand2 = t * 0.0025; // slow hand
        NanoFx.ribbon(vc, m, g, g.add(Math.cos(hand1) * r * 0.85, 0, Math.sin(hand1) * r * 0.85), cam,
                0.09F, GOLD[0], GOLD[1], GOLD[2], 0.75F * a, 0.2F * a, false);
        NanoFx.ribbon(vc, m, g, g.add(Math.cos(hand2) * r * 0.55, 0, Math.sin(hand2) * r * 0.55), cam,
                0.14F, TIME[0], TIME[1], TIME[2], 0.8F * a, 0.3F * a, false);

        // hostile mobs inside the field get a segmented ring at their feet
        for (LivingEntity x : mc.level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(r),
                other -> other != e && other instanceof Enemy && other.distanceToSqr(c) <= r * r)) {
            Vec3 xf = x.getPosition(partial).add(0.0, 0.08, 0.0);
            float rr = x.getBbWidth() * 0.7F + 0.2F;
            // Six arcs of 36 degrees starting every 60 degrees, leaving 24-degree gaps, rotating
            // 0.01 radians per tick.
            for (int k = 0; k < 6; k++) {
                double a0 = k * Math.PI / 3.0 + t * 0.01;
                double a1 = a0 + Math.PI / 5.0;
                NanoFx.ribbon(vc, m, xf.add(Math.cos(a0) * rr, 0, Math.sin(a0) * rr),
                        xf.add(Math.cos(a1) * rr, 0, Math.sin(a1) * rr), cam, 0.05F, TIME[0], TIME[1], TIME[2],
                        0.65F * a, 0.65F * a, false);
            }
        }
    }

    private static void trailGlow(VertexConsumer vc, Matrix4f m, ArrayDeque<Vec3> trail, Vec3 cam) {
        // A single point cannot form a segment.
        if (trail.size() < 2) {
            return;
        }
        float f = fx();
        Vec3 prev = null;
        int i = 0;
        int n = trail.size();
        for (Vec3 p : trail) {
            if (prev != null) {
                // Alpha ramps from 0 at the oldest point toward the newest, whose end alpha is (n
                // - 1) / n, e.g. 0.6 * 23 / 24 = 0.575 for a full 24-point trail.
                float a0 = (i - 1f) / n;
                float a1 = (float) i / n;
                NanoFx.ribbon(vc, m, prev, p, cam, 0.09F, TIME[0], TIME[1], TIME[2],
                        0.6F * a0 * f, 0.6F * a1 * f, false);
            }
            prev = p;
            i++;
        }
    }

    private static void volleyGlow(VertexConsumer vc, Matrix4f m, Volley v, Vec3 cam, float t, float partial,
            Minecraft mc) {
        float f = fx();
        Entity owner = mc.level.getEntity(v.owner);
        float age = t - v.born;
        // Wingman ids already given a helix in this volley, so a wingman with several bolts draws
        // one thread; threads fade over the first 30 ticks.
        Set<Integer> threaded = new HashSet<>();
        for (Bolt b : v.bolts) {
            Entity wgm = mc.level.getEntity(b.wingman);
            Entity tgt = mc.level.getEntity(b.target);
            // thread from commander to wingman for a moment
            if (owner != null && wgm != null && age < 30.0F && threaded.add(b.wingman)) {
                helix(vc, m, center(owner, partial).add(0, 0.3, 0), center(wgm, partial), cam, t,
                        (1.0F - age / 30.0F) * f);
            }
            if (tgt == null) {
                continue;
            }
            Vec3 aim = tgt.getPosition(partial).add(0, tgt.getBbHeight() * 0.55, 0);
            // designation reticle tightens until impact
            if (t < b.impactAt) {
                float total = Math.max(1, b.impactAt - v.born);
                float left = Mth.clamp((b.impactAt - t) / total, 0.0F, 1.0F);
                float rr = tgt.getBbWidth() * 0.6F + 0.15F + 1.6F * left;
                float[] col = left < 0.25F ? RED : GOLD;
                FxDraw.ring(vc, m, aim, new Vec3(0, 1, 0), rr, 0.06F, col[0], col[1], col[2], 0.8F * f, 40);
                // Four short vertical marks around the reticle, rotating 0.12 radians per tick.
                for (int k = 0; k < 4; k++) {
                    double ang = k * Math.PI / 2 + t * 0.12;
                    Vec3 p = aim.add(Math.cos(ang) * rr, 0, Math.sin(ang) * rr);
                    NanoFx.ribbon(vc, m, p.add(0, -0.25, 0), p.add(0, 0.25, 0), cam, 0.07F, col[0], col[1], col[2],
                            0.9F * f, 0.9F * f, false);
                }
            }
            if (wgm == null) {
                continue;
            }
            Vec3 muzzle = wgm.getEyePosition(partial);
            // charge at the wingman during the lead-in
            if (t < b.fireAt) {
                float k = Mth.clamp((t - v.born) / Math.max(1, b.fireAt - v.born), 0.0F, 1.0F);
                NanoFx.ball(vc, m, muzzle, 0.08F + 0.3F * k, CYAN, (0.4F + 0.5F * k) * f, cam);
                continue;
            }
            // After impact the flight is done; the landing is drawn by impactGlow from the entry
            // tick created.
            if (t > b.impactAt) {
                continue;
            }
            float u = Mth.clamp((t - b.fireAt) / Math.max(1, b.impactAt - b.fireAt), 0.0F, 1.0F);
            // high-arc bezier: over the top, fanned slightly per bolt, with a fading tail
            Vec3 side = aim.subtract(muzzle).cross(new Vec3(0, 1, 0));
            side = side.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : side.normalize();
            for (int k = 0; k < b.bolts; k++) {
                // Spreads are centered on zero, e.g. three bolts get -1, 0 and 1; outer bolts arc
                // higher and fan wider near the muzzle than near the target.
                float spread = k - (b.bolts - 1) / 2.0F;
                Vec3 p1 = muzzle.add(0, 2.2 + Math.abs(spread) * 0.8, 0).add(side.scale(spread * 2.4));
                Vec3 p2 = aim.add(0, 2.6, 0).add(side.scale(spread * 1.1));
                // the head of the flight
                Vec3 head = bezier(muzzle, p1, p2, aim, u);
                Vec3 prev = head;
                // The tail samples eight points, each 0.035 further back along the curve, with
                // alpha falling to 0; it stops early once it reaches the start of the curve.
                for (int s = 1; s <= 8; s++) {
                    float us = Math.max(0.0F, u - s * 0.035F);
                    Vec3 q = bezier(muzzle, p1, p2, aim, us);
                    float a0 = (1.0F - (s - 1) / 8.0F) * f;
                    float a1 = (1.0F - s / 8.0F) * f;
                    float[] col = (k % 2 == 0) ? CYAN : VIOLET;
                    NanoFx.ribbon(vc, m, prev, q, cam, 0.12F, col[0], col[1], col[2], 0.8F * a0, 0.8F * a1, false);
                    prev = q;
                    if (us <= 0.0F) {
                        break;
                    }
                }
                NanoFx.ball(vc, m, head, 0.14F, WHITE, 0.95F * f, cam);
            }
        }
    }

    private static Vec3 bezier(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float u) {
        // Cubic Bernstein form: u = 0 gives p0, u = 1 gives p3, and p1, p2 pull the curve without
        // being reached.
        float v = 1.0F - u;
        return p0.scale(v * v * v).add(p1.scale(3 * v * v * u)).add(p2.scale(3 * v * u * u)).add(p3.scale(u * u * u));
    }

    /** Double-helix thread between two points (commander to wingman). */
    private static void helix(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 cam, float t, float alpha) {
        // Faint threads and endpoints under half a block apart are skipped.
        if (alpha <= 0.01F) {
            return;
        }
        Vec3 axis = b.subtract(a);
        double len = axis.length();
        if (len < 0.5) {
            return;
        }
        Vec3 n1 = FxDraw.perp(axis.normalize());
        Vec3 n2 = axis.normalize().cross(n1).normalize();
        // At least 12 steps, or 3 per block for longer threads.
        int steps = Math.max(12, (int) (len * 3));
        for (int strand = 0; strand < 2; strand++) {
            float[] col = (strand == 0) ? CYAN : VIOLET;
            Vec3 prev = null;
            for (int i = 0; i <= steps; i++) {
                float u = (float) i / steps;
                // The phase advances 2.4 radians per block and scrolls with time; the amplitude
                // sin(u * pi) pinches both strands to the axis at each end.
                double ph = u * len * 2.4 - t * 0.45 + strand * Math.PI;
                double amp = 0.16 * Math.sin(u * Math.PI);
                Vec3 p = a.add(axis.scale(u)).add(n1.scale(Math.cos(ph) * amp)).add(n2.scale(Math.sin(ph) * amp));
                if (prev != null) {
                    NanoFx.ribbon(vc, m, prev, p, cam, 0.04F, col[0], col[1], col[2], 0.7F * alpha, 0.7F * alpha,
                            false);
                }
                prev = p;
            }
        }
    }

    private static void impactGlow(VertexConsumer vc, Matrix4f m, Impact i, Vec3 cam, float t,
            RenderLevelStageEvent e) {
        float age = t - i.born;
        // The cyan ring expands from 0.3 to 2.9 over 12 ticks; the flash ball and star last the
        // first 4 and 5 ticks.
        float k = Mth.clamp(age / 12.0F, 0.0F, 1.0F);
        float fl = flash();
        if (age < 4.0F) {
            NanoFx.ball(vc, m, i.at, 0.5F + age * 0.25F, WHITE, (1.0F - age / 4.0F) * fl, cam);
        }
        FxDraw.ring(vc, m, i.at, new Vec3(0, 1, 0), 0.3F + k * 2.6F, 0.18F, CYAN[0], CYAN[1], CYAN[2],
                0.8F * (1.0F - k) * fx(), 40);
        if (age < 5.0F) {
            FxDraw.star(vc, m, i.at, e.getCamera().getLeftVector(), e.getCamera().getUpVector(),
                    1.4F * (1.0F - age / 5.0F) + 0.2F, 0.8F, 0.95F, 1.0F, (1.0F - age / 5.0F) * fl);
        }
    }

    private static void staticGlow(VertexConsumer vc, Matrix4f m, Static s, Vec3 cam, float t, float partial,
            Minecraft mc) {
        Entity e = mc.level.getEntity(s.entity);
        // Hidden for the local player's own body in first person.
        if (e == null || (e == mc.player && mc.options.getCameraType().isFirstPerson())) {
            return;
        }
        float age = t - s.born;
        float a = Mth.clamp(1.0F - age / 18.0F, 0.0F, 1.0F) * fx();
        Random r = new Random(s.born * 7919L + (long) (age / 2)); // fresh forks every 2 ticks
        // The bounding box is at the tick position, so it is shifted by the offset to the
        // interpolated position to keep the arcs on the rendered body.
        AABB box = e.getBoundingBox().move(e.getPosition(partial).subtract(e.position()));
        // Three arcs per frame between random points inside the box, all drawn from the seeded
        // generator so they hold their shape for 2 ticks.
        for (int k = 0; k < 3; k++) {
            Vec3 p = new Vec3(Mth.lerp(r.nextDouble(), box.minX, box.maxX),
                    Mth.lerp(r.nextDouble(), box.minY, box.maxY), Mth.lerp(r.nextDouble(), box.minZ, box.maxZ));
            Vec3 q = new Vec3(Mth.lerp(r.nextDouble(), box.minX, box.maxX),
                    Mth.lerp(r.nextDouble(), box.minY, box.maxY), Mth.lerp(r.nextDouble(), box.minZ, box.maxZ));
            NanoFx.arc(vc, m, p, q, cam, r, 0.025F, a, RED);
        }
        // static ring at the feet that widens over time
        NanoFx.ringFlat(vc, m, e.getPosition(partial).add(0, 0.05, 0), 0.5F + age * 0.06F, 0.06F,
                RED[0], RED[1], RED[2], 0.6F * a, 28, false);
    }

    private static void comboGlow(VertexConsumer vc, Matrix4f m, Combo c, Vec3 cam, float t, float partial,
            Minecraft mc, RenderLevelStageEvent e) {
        Entity ent = mc.level.getEntity(c.entity);
        if (ent == null) {
            return;
        }
        float age = t - c.born;
        // Every kind fades out over 18 ticks.
        float k = Mth.clamp(age / 18.0F, 0.0F, 1.0F);
        float a = (1.0F - k) * fx();
        if (a <= 0.01F) {
            return;
        }
        Vec3 ctr = center(ent, partial);
        // Used only by kind 1 to hide the flare ball around the local camera.
        boolean self = ent == mc.player && mc.options.getCameraType().isFirstPerson();
        switch (c.kind) {
            case 0 -> { // three tilted, wobbling violet rings
                for (int i = 0; i < 3; i++) {
                    // Radii 1.6, 1.25 and 0.9 shrink to 30 percent by the end; the rings sit at
                    // -0.55, 0 and 0.55 around the center with wobbling tilted axes.
                    float r = (1.6F - i * 0.35F) * (1.0F - k * 0.7F);
                    Vec3 at = ctr.add(0, (i - 1) * 0.55, 0);
                    FxDraw.ring(vc, m, at, new Vec3(Math.sin(t * 0.3 + i), 1, Math.cos(t * 0.3 + i)), r, 0.12F,
                            VIOLET[0], VIOLET[1], VIOLET[2], 0.8F * a, 36);
                }
            }
            case 1 -> { // gold flare + expanding ground ring with spokes
                if (!self) {
                    NanoFx.ball(vc, m, ctr, 0.6F + 2.4F * k, GOLD, 0.5F * a, cam);
                }
                Vec3 feet = ent.getPosition(partial).add(0, 0.06, 0);
                NanoFx.ringFlat(vc, m, feet, 1.2F + 3.5F * k, 0.14F, GOLD[0], GOLD[1], GOLD[2], 0.9F * a, 48,
                        false);
                // Twelve spokes 30 degrees apart, each from 0.2 inside the expanding ring to 0.3
                // outside it.
                for (int i = 0; i < 12; i++) {
                    double ang = i * Math.PI / 6;
                    float r0 = 1.0F + 3.5F * k;
                    float r1 = r0 + 0.5F;
                    NanoFx.ribbon(vc, m, feet.add(Math.cos(ang) * r0, 0, Math.sin(ang) * r0),
                            feet.add(Math.cos(ang) * r1, 0, Math.sin(ang) * r1), cam, 0.08F, GOLD[0], GOLD[1], GOLD[2],
                            0.9F * a, 0.9F * a, false);
                }
            }
            default -> { // expanding blue ring with a brief star
                FxDraw.ring(vc, m, ctr, new Vec3(0, 1, 0), 0.8F + 4.0F * k, 0.25F, FIELD_BLUE[0], FIELD_BLUE[1],
                        FIELD_BLUE[2], 0.8F * a, 48);
                if (age < 5.0F) {
                    FxDraw.star(vc, m, ctr, e.getCamera().getLeftVector(), e.getCamera().getUpVector(),
                            1.6F * (1.0F - age / 5.0F) + 0.3F, 0.7F, 0.9F, 1.0F, (1.0F - age / 5.0F) * flash());
                }
            }
        }
    }

    private static void burstGlow(VertexConsumer vc, Matrix4f m, Burst b, Vec3 cam, float t, float partial,
            Minecraft mc) {
        float age = t - b.born;
        // Rings expand over 10 ticks, then everything fades over the next 10, ending as tick
        // removes the burst at age 20.
        float k = Mth.clamp(age / 10.0F, 0.0F, 1.0F);
        float a = (age < 10.0F ? 1.0F : Mth.clamp(1.0F - (age - 10.0F) / 10.0F, 0.0F, 1.0F)) * fx();
        if (a <= 0.01F) {
            return;
        }
        float[] col = { 0.61F, 0.49F, 1.0F };
        // staggered expanding rings + a central band
        for (int i = 0; i < 4; i++) {
            // Ring i starts i * 0.12 later in the expansion and is thinner and dimmer; e.g. at k =
            // 0.5 the fourth ring is at eased progress 0.14.
            float r = b.radius * NanoFx.easeOut(Mth.clamp(k - i * 0.12F, 0.0F, 1.0F));
            if (r <= 0.05F) {
                continue;
            }
            NanoFx.ringFlat(vc, m, b.c.add(0, -0.25 + 0.02 * i, 0), r, 0.18F - 0.03F * i, col[0], col[1], col[2],
                    0.85F * a * (1.0F - i * 0.2F), 56, false);
        }
        // The central band grows from 0.6 to 1.0 while its height shrinks from 2.4 to 1.2.
        NanoFx.ringBand(vc, m, b.c, 0.6F + 0.4F * k, 2.4F * (1.0F - k * 0.5F), col[0], col[1], col[2],
                0.5F * a, 24, false);
        // resonance arcs to the struck
        if (age < 12.0F) {
            // Seeded per 2-tick window like the shock arcs; arcs fade over 12 ticks.
            Random r = new Random(b.born * 13L + (long) (age / 2));
            for (int id : b.targets) {
                Entity e = mc.level.getEntity(id);
                if (e != null) {
                    NanoFx.arc(vc, m, b.c, e.getPosition(partial).add(0, e.getBbHeight() * 0.5, 0), cam, r, 0.05F,
                            (1.0F - age / 12.0F) * fx(), col);
                }
            }
        }
    }

    private static void decoyGlow(VertexConsumer vc, Matrix4f m, Decoy d, Vec3 cam, float t, float partial,
            Minecraft mc) {
        // Full alpha until decoyEnd, then a 10-tick fade.
        float a = (d.ended ? Mth.clamp(1.0F - (t - d.endAt) / 10.0F, 0.0F, 1.0F) : 1.0F) * fx();
        if (a <= 0.01F) {
            return;
        }
        float pulse = 0.6F + 0.4F * (float) Math.sin(t * 0.5F);
        // decoy marker: two stacked chevrons + a ground ring
        NanoFx.ringFlat(vc, m, d.pos.add(0, 0.05, 0), 0.7F + 0.1F * pulse, 0.10F, VIOLET[0], VIOLET[1], VIOLET[2],
                0.8F * a, 32, false);
        // Two downward-pointing chevrons stacked 0.3 apart about 2.3 above the decoy, bobbing by
        // 0.1; they lie in the x-y plane rather than facing the camera.
        for (int i = 0; i < 2; i++) {
            Vec3 top = d.pos.add(0, 2.3 + i * 0.3 + 0.1 * Math.sin(t * 0.2), 0);
            NanoFx.ribbon(vc, m, top.add(-0.25, 0.2, 0), top, cam, 0.06F, VIOLET[0], VIOLET[1], VIOLET[2],
                    0.9F * a, 0.9F * a, false);
            NanoFx.ribbon(vc, m, top, top.add(0.25, 0.2, 0), cam, 0.06F, VIOLET[0], VIOLET[1], VIOLET[2],
                    0.9F * a, 0.9F * a, false);
        }
        // dashed lines from each drawn entity toward the decoy
        if (!d.ended && d.drawn != null) {
            for (int id : d.drawn) {
                Entity e = mc.level.getEntity(id);
                if (e == null) {
                    continue;
                }
                Vec3 from = e.getPosition(partial).add(0, e.getBbHeight() * 0.7, 0);
                Vec3 to = d.pos.add(0, 1.0, 0);
                // six dashes over twelve steps
                Vec3 step = to.subtract(from).scale(1 / 12.0);
                for (int i = 0; i < 12; i += 2) {
                    Vec3 p0 = from.add(step.scale(i));
                    Vec3 p1 = from.add(step.scale(i + 1));
                    NanoFx.ribbon(vc, m, p0, p1, cam, 0.035F, RED[0], 0.4F, 0.5F, 0.55F * a * pulse, 0.55F * a * pulse,
                            false);
                }
            }
        }
    }

    private static void reflectedGlow(VertexConsumer vc, Matrix4f m, Reflected r, Vec3 cam, float t) {
        if (r.path.size() < 2) {
            return;
        }
        // trail along the recorded path, brighter toward the newest point, fading after 30 ticks
        float fade = Mth.clamp(1.0F - (t - r.born - 30.0F) / 10.0F, 0.0F, 1.0F) * fx();
        Vec3 prev = null;
        int i = 0;
        int n = r.path.size();
        for (Vec3 p : r.path) {
            if (prev != null) {
                NanoFx.ribbon(vc, m, prev, p, cam, 0.12F, FIELD_BLUE[0], FIELD_BLUE[1], FIELD_BLUE[2],
                        0.8F * fade * (i - 1f) / n, 0.8F * fade * (float) i / n, false);
            }
            prev = p;
            i++;
        }
    }

    /** Synergy threads orbiting each linked player. */
    private static void threadsGlow(VertexConsumer vc, Matrix4f m, Vec3 cam, float t, float partial, Minecraft mc) {
        if (THREADS.isEmpty()) {
            return;
        }
        float f = fx();
        // The local player's own threads are hidden in first person; other players' still draw.
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        for (Int2ObjectMap.Entry<List<LinkThread>> e : THREADS.int2ObjectEntrySet()) {
            Entity p = mc.level.getEntity(e.getIntKey());
            if (p == null || (p == mc.player && firstPerson)) {
                continue;
            }
            Vec3 base = p.getPosition(partial);
            float h = p.getBbHeight();
            float r = p.getBbWidth() * 0.5F + 0.22F;
            for (LinkThread th : e.getValue()) {
                float[] col = FxDraw.rgb(th.color);
                float y0 = th.h0 * h;
                float y1 = th.h1 * h;
                // When both units sit at the same height, e.g. both at the 0.62 fallback, the
                // thread is forced to climb 0.35 so it does not collapse into a flat ring.
                if (Math.abs(y1 - y0) < 0.05F) {
                    y1 = y0 + 0.35F;
                }
                Vec3 prev = null;
                for (int i = 0; i <= 18; i++) {
                    float u = i / 18.0F;
                    // Each thread sweeps 2.2 pi radians, a little over one turn, starting 2.1
                    // radians further per index, rotating 0.08 radians per tick and bulging out
                    // 0.08 at its middle.
                    double ang = th.index * 2.1 + u * Math.PI * 2.2 + t * 0.08;
                    double y = Mth.lerp(u, y0, y1);
                    double rr = r + 0.08 * Math.sin(u * Math.PI);
                    Vec3 q = base.add(Math.cos(ang) * rr, y, Math.sin(ang) * rr);
                    if (prev != null) {
                        // Alpha runs 0..0.7 in pulses that travel along the thread over time.
                        float pulse = 0.35F + 0.35F * (float) Math.sin(u * 12.0F - t * 0.6F + th.index);
                        NanoFx.ribbon(vc, m, prev, q, cam, 0.035F, col[0], col[1], col[2], pulse * f, pulse * f,
                                false);
                    }
                    prev = q;
                }
            }
        }
    }

    /** Datalink marks: a diamond over every tagged body, spinning rings around the marked one. */
    private static void datalinkGlow(VertexConsumer vc, Matrix4f m, Vec3 cam, float t, float partial, Minecraft mc) {
        // Drawn only while the local player's active links include the datalink key.
        if (!QuantumClient.activeLinks.contains("fleet_datalink")) {
            return;
        }
        float f = fx();
        float[] col = { 0.44F, 0.95F, 0.84F };
        for (int id : QuantumClient.DATALINK) {
            Entity e = mc.level.getEntity(id);
            // The marked entity gets rings below instead of a diamond.
            if (e == null || id == QuantumClient.datalinkMarked) {
                continue;
            }
            Vec3 top = e.getPosition(partial).add(0, e.getBbHeight() + 0.45, 0);
            // A diamond of half-size 0.16 in the x-y plane, 0.45 above the head.
            float s = 0.16F;
            NanoFx.ribbon(vc, m, top.add(0, s, 0), top.add(s, 0, 0), cam, 0.04F, col[0], col[1], col[2], 0.85F * f,
                    0.85F * f, false);
            NanoFx.ribbon(vc, m, top.add(s, 0, 0), top.add(0, -s, 0), cam, 0.04F, col[0], col[1], col[2], 0.85F * f,
                    0.85F * f, false);
            NanoFx.ribbon(vc, m, top.add(0, -s, 0), top.add(-s, 0, 0), cam, 0.04F, col[0], col[1], col[2], 0.85F * f,
                    0.85F * f, false);
            NanoFx.ribbon(vc, m, top.add(-s, 0, 0), top.add(0, s, 0), cam, 0.04F, col[0], col[1], col[2], 0.85F * f,
                    0.85F * f, false);
        }
        if (QuantumClient.datalinkMarked >= 0) {
            Entity e = mc.level.getEntity(QuantumClient.datalinkMarked);
            if (e != null) {
                Vec3 c = center(e, partial);
                float r = e.getBbWidth() * 0.8F + 0.4F;
                // Two rings with axes wobbling at different rates, the second white and 1.2 times
                // larger.
                FxDraw.ring(vc, m, c, new Vec3(Math.sin(t * 0.1), 1, Math.cos(t * 0.1)), r, 0.06F, col[0], col[1],
                        col[2], 0.9F * f, 40);
                FxDraw.ring(vc, m, c, new Vec3(Math.cos(t * 0.13), 0.3, Math.sin(t * 0.13)), r * 1.2F, 0.05F,
                        1.0F, 1.0F, 1.0F, 0.6F * f, 40);
            }
        }
    }

    /** Guided paths: a dashed gold curve from in front of the player to each locked entity. */
    private static void guidedPathsGlow(VertexConsumer vc, Matrix4f m, Vec3 cam, float t, float partial, Minecraft mc) {
        // Needs a local player with the ballistic synergy active and at least one locked entity
        // from SmartGuidanceClient.
        if (mc.player == null || !QuantumLinks.active(mc.player, QuantumSynergy.BALLISTIC_SYNC)) {
            return;
        }
        List<Integer> locked = SmartGuidanceClient.locked();
        if (locked.isEmpty()) {
            return;
        }
        float f = fx();
        Vec3 eye = mc.player.getEyePosition(partial);
        Vec3 look = mc.player.getViewVector(partial);
        // The curve starts 1.2 blocks ahead of the eyes and 0.25 below, so it does not cut through
        // the view.
        Vec3 start = eye.add(look.scale(1.2)).add(0, -0.25, 0);
        for (int id : locked) {
            Entity e = mc.level.getEntity(id);
            if (e == null) {
                continue;
            }
            Vec3 end = center(e, partial);
            double d = start.distanceTo(end);
            // The quadratic control point lies along the look direction at 45 percent of the
            // distance, raised by 8 percent of it, so the curve leaves straight ahead and bends
            // onto the target.
            Vec3 c1 = start.add(look.scale(d * 0.45)).add(0, d * 0.08, 0);
            Vec3 prev = start;
            for (int i = 1; i <= 24; i++) {
                float u = i / 24.0F;
                Vec3 q = start.scale((1 - u) * (1 - u)).add(c1.scale(2 * u * (1 - u))).add(end.scale(u * u));
                // dash pattern: marching segments along the curve
                float flow = (float) ((u * 6.0F - t * 0.12) % 1.0);
                if (flow < 0) {
                    flow += 1;
                }
                if (flow < 0.55F) {
                    // Alpha grows with u, so the curve is faint near the player and strongest at
                    // the target.
                    NanoFx.ribbon(vc, m, prev, q, cam, 0.05F, GOLD[0], GOLD[1], GOLD[2], 0.6F * f * u, 0.6F * f * u,
                            false);
                }
                prev = q;
            }
        }
    }
}
