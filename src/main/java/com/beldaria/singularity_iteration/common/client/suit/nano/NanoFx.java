/*
 * Client-side visuals for the suit abilities, kept as static timed state. Packet-intake methods
 * record effects stamped with `now`, either in lists or in maps keyed by entity id. `tick`
 * advances `now`, adds to live dash paths, drops expired entries and emits particles. During a
 * frame, `onRenderLevel` opens the level pass at AFTER_SOLID_BLOCKS. `onRenderPlayer` then queues
 * each affected player render, with its camo, quantum and mesh strengths, and may cancel the
 * normal body. `refractionPass` re-renders the queued players through `RemapBuffers` and draws
 * haze, while `glowPass` draws ghosts and energy geometry. The `drawing` flag keeps those
 * re-renders from being intercepted again.
 */
package com.beldaria.singularity_iteration.common.client.suit.nano;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side visuals for the NANO suit abilities.
 *
 * <ul>
 *   <li><b>Animation layer</b> — client-only state driven by {@code Fx} packets, advanced in
 *       {@link #tick}.</li>
 *   <li><b>Rendering layer</b> — in {@link RenderLevelStageEvent}: refraction bodies, haze,
 *       glowing geometry, and player renders intercepted via {@link RenderPlayerEvent.Pre}.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class NanoFx {

    /**
     * Holder of static state and event handlers only; never instantiated.
     */
    private NanoFx() {
    }

    // ── palette (rgb) ──────────────────────────────────────────────────────────
    static final float[] CYAN = {0.36F, 0.92F, 1.00F};
    static final float[] EMP_BLUE = {0.48F, 0.70F, 1.00F};
    static final float[] WHITE = {0.92F, 0.98F, 1.00F};
    /**
     * Unseeded generator for particle jitter; arcs use their own seeded Random so their shape
     * holds between frames.
     */
    private static final Random RNG = new Random();
    /**
     * Length in ticks of the camo ramp-up and fade-out in camoPhase. It is also how far camoOn
     * backdates a non-fresh field and how long tick keeps a camo state after it is switched off.
     */
    static final int CAMO_TRANSITION = 14; // 0.7s

    // ── animation state (client ticks) ─────────────────────────────────────────
    /** Trailing after-images sampled while a player moves fast. */
    private record Ghost(int entity, Vec3 pos, int born, int tier) {
    }

    /** Current / recent movement ability: the live-sampled polyline plus its born tick. */
    private static final class Dash {
        final int entity;
        final int born;
        final int tier;
        /**
         * Gains one entity position per client tick in tick() until the dash is older than 7
         * ticks, so a trail holds roughly eight or nine points; the haze and glow passes draw each
         * consecutive pair as a segment.
         */
        final List<Vec3> path = new ArrayList<>();
        /**
         * Horizontal for packet dashes (y is 0); spark and END_ROD particles drift opposite to it.
         */
        final Vec3 dir;

        /**
         * Seeding the path with the start point means one sampled tick is enough for the two
         * points the draw methods require.
         */
        Dash(int entity, int born, Vec3 start, Vec3 dir, int tier) {
            this.entity = entity;
            this.born = born;
            this.dir = dir;
            this.tier = tier;
            path.add(start);
        }
    }

    /** Expanding EMP shockwave / Discharge: center, radius, born tick, targets, spark points. */
    private record Emp(Vec3 c, float radius, int born, int[] targets, float[] points, boolean self, int tier) {
    }

    /** Hexagon-mesh absorb session: on/off ticks, duration, tier, last-hit tick for the flare. */
    private static final class Mesh {
        /**
         * Tick the session opened; meshIntensity measures the opening flare from it.
         */
        int on;
        /**
         * -1 while the mesh is held; set once by meshOff, after which the entry fades and is
         * removed 10 ticks later.
         */
        int off = -1;
        /**
         * Expected duration in ticks, at least 1; tick drops an open session 40 ticks past it even
         * if no meshOff arrives.
         */
        int max;
        int tier;
        /**
         * Starts far in the past, so sinceHit in meshIntensity is at least 100 and no hit flare
         * shows before the first meshHit.
         */
        int lastHit = -100;
    }

    /** A recorded hit spot on a meshed target (entity-relative dir), for the ripple animation. */
    private record MeshHit(int entity, Vec3 dir, int born) {
    }

    /** Recon ping arriving: target + born tick. */
    private record Ping(int entity, int born, int color) {
    }

    /** Recon swarm origin shot. */
    private record Cloud(Vec3 eye, Vec3 dir, float range, boolean sphere, int born) {
    }

    /** Elastic Form ground-slam rebound shockwave. */
    private record Rebound(Vec3 at, int born, int tier) {
    }

    // ── tier palette ───────────────────────────────────────────────────────────
    static final float[] AMBER = {1.00F, 0.66F, 0.16F}; // Reactive Shielding
    static final float[] VIOLET = {0.72F, 0.48F, 1.00F}; // tier 2 and up
    static final int PHOTON = 9;
    static final float[] PHOTON_GOLD = {1.00F, 0.86F, 0.52F}; // Photon Impact ghosts
    // Quantum surge tiers.
    static final int QUANTUM = 10;
    static final int PHASE_ECHO = 11;
    static final float[] Q_VIOLET = {0.62F, 0.50F, 1.00F};
    static final float[] Q_WHITE = {0.90F, 0.88F, 1.00F};
    static final float[] Q_MAGENTA = {0.82F, 0.42F, 1.00F};

    private static final class Camo {
        /**
         * Start tick of the ramp; camoOn backdates it by CAMO_TRANSITION when the field is not
         * fresh.
         */
        int on;
        /**
         * -1 while the field is up; any value of 0 or more means fading out.
         */
        int off = -1;
        /**
         * Last camoOn tick; an active field not refreshed for over 45 ticks is dropped in tick.
         */
        int refresh;
        boolean hidden; // this observer sees the body fade into refraction, not just the grid
    }

    /** Everything the render passes need about one intercepted/remapped player render. */
    private record Queued(Player player, float partial, Matrix4f pose, Matrix3f normal, int light,
                          float grid, float refract, boolean hideBody, float mesh, boolean quantum) {
    }

    /**
     * Each ghost lives 9 ticks; glowPass draws it as a tinted re-render of the player at the
     * stored position.
     */
    private static final List<Ghost> GHOSTS = new ArrayList<>();
    /**
     * At most one live dash per entity: a new dash replaces the map entry, while the old Dash
     * object stays in TRAILS until it ages out.
     */
    private static final Int2ObjectOpenHashMap<Dash> DASHES = new Int2ObjectOpenHashMap<>();
    /**
     * Holds the same Dash objects as DASHES but keeps them for 16 ticks so trails stay drawn after
     * sampling stops.
     */
    private static final List<Dash> TRAILS = new ArrayList<>();
    private static final List<Emp> EMPS = new ArrayList<>();
    /**
     * Each entry stays until the tick after its stored value; startEmp sets now + 60.
     */
    private static final Int2IntOpenHashMap STUNNED = new Int2IntOpenHashMap(); // id → until tick
    private static final Int2ObjectOpenHashMap<Camo> CAMO = new Int2ObjectOpenHashMap<>();
    private static final Int2IntOpenHashMap VENTS = new Int2IntOpenHashMap(); // id → until tick
    /**
     * Filled by onRenderPlayer during the level pass and consumed by refractionPass; it is also
     * cleared at AFTER_SOLID_BLOCKS and AFTER_LEVEL, so entries never carry across frames.
     */
    private static final List<Queued> QUEUE = new ArrayList<>();
    private static final Int2ObjectOpenHashMap<Mesh> MESH = new Int2ObjectOpenHashMap<>();
    private static final List<MeshHit> MESH_HITS = new ArrayList<>();
    private static final Int2IntOpenHashMap RECON = new Int2IntOpenHashMap(); // id → active until
    private static final List<Ping> PINGS = new ArrayList<>();
    private static final List<Cloud> CLOUDS = new ArrayList<>();
    private static final List<Rebound> REBOUNDS = new ArrayList<>();
    /**
     * True only inside drawPlayer, so the render and name-tag hooks can tell these re-renders
     * apart from normal ones.
     */
    private static boolean drawing;
    /**
     * Client tick set at the start of tick(); every born, until, on and off value is compared
     * against it.
     */
    private static int now;

    /**
     * Empties every effect collection, including the render queue and ThrusterFx state. `now`,
     * `drawing` and `levelPass` keep their values.
     */
    static void clear() {
        GHOSTS.clear();
        DASHES.clear();
        TRAILS.clear();
        EMPS.clear();
        STUNNED.clear();
        CAMO.clear();
        VENTS.clear();
        QUEUE.clear();
        MESH.clear();
        MESH_HITS.clear();
        RECON.clear();
        PINGS.clear();
        CLOUDS.clear();
        REBOUNDS.clear();
        ThrusterFx.clear();
    }

    /** Scale for effects (distortion, grid opacity, trail brightness). */
    static float fx() {
        // Multiplied into particle counts and effect alphas, so an intensity of 0 suppresses most
        // particles and glow.
        return NanoClient.NanoFxIntensity.get();
    }

    static int now() {
        return now;
    }

    // ── packet intake ──────────────────────────────────────────────────────────
    static void ghost(int entity, Vec3 pos, int tier) {
        // Ghosts from packets share the 9-tick lifetime and tier colouring of the ones tick()
        // samples during dashes.
        GHOSTS.add(new Ghost(entity, pos, now, tier));
    }

    /** A new movement ability starts a trail and a cloud puff at {@code (x,y,z)}. */
    static void startDash(NanoPackets.Fx fx, boolean self) {
        // Direction comes from the packet's a and b as a horizontal vector, and the tier from
        // targets[0], defaulting to 1 when the array is empty.
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Dash d = new Dash(fx.entityId(), now, start, new Vec3(fx.a(), 0, fx.b()),
                fx.targets().length > 0 ? fx.targets()[0] : 1);
        DASHES.put(fx.entityId(), d);
        TRAILS.add(d);
        var mc = Minecraft.getInstance();
        // Without a level the trail is still recorded, but no particles are spawned.
        if (mc.level == null) {
            return;
        }
        // The count scales with intensity: at fx() = 0.5 the bound is 7.0, so seven cloud puffs
        // spawn in random horizontal directions.
        for (int i = 0; i < 14.0F * fx(); i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.level.addParticle(ParticleTypes.CLOUD, start.x, start.y + 0.1, start.z,
                    Math.cos(a) * 0.18, 0.02, Math.sin(a) * 0.18);
        }
    }

    /** Photon Impact wake: a gold trail without sparks; trails are capped at 48. */
    public static void photonWake(int entityId, Vec3 start, Vec3 dir) {
        // Registers like a dash, so tick samples its path and spawns ghosts, but the PHOTON tier
        // suppresses sparks and the ground ring. The 48-trail cap that drops the oldest entry is
        // applied only on this path.
        Dash d = new Dash(entityId, now, start, dir, PHOTON);
        DASHES.put(entityId, d);
        TRAILS.add(d);
        if (TRAILS.size() > 48) {
            TRAILS.remove(0);
        }
    }

    /**
     * Radius comes from a, and the tier from b truncated and floored at 1. Every listed target is
     * stunned until now + 60, replacing any earlier mark. A self EMP also stamps the HUD clock
     * with NanoClient.ticks.
     */
    static void startEmp(NanoPackets.Fx fx, boolean self) {
        EMPS.add(new Emp(new Vec3(fx.x(), fx.y(), fx.z()), fx.a(), now,
                fx.targets(), fx.points(), self, Math.max(1, (int) fx.b())));
        for (int id : fx.targets()) {
            STUNNED.put(id, now + 60);
        }
        if (self) {
            NanoHud.NanoFxEmpClock.last = NanoClient.ticks;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Sparks and a flash at each hit point, then a spark burst from the centre.
        float[] p = fx.points();
        // Hit points arrive as flat x,y,z triples. The i + 2 check skips a trailing partial
        // triple, so 7 floats give two points.
        for (int i = 0; i + 2 < p.length; i += 3) {
            for (int k = 0; k < 10; k++) {
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, p[i], p[i + 1], p[i + 2],
                        RNG.nextGaussian() * 0.25, RNG.nextGaussian() * 0.25, RNG.nextGaussian() * 0.25);
            }
            mc.level.addParticle(ParticleTypes.FLASH, p[i], p[i + 1], p[i + 2], 0, 0, 0);
        }
        // The central burst spreads mostly horizontally, with a small upward bias from
        // nextDouble() - 0.3.
        for (int k = 0; k < 40.0F * fx(); k++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, fx.x(), fx.y(), fx.z(),
                    Math.cos(a) * 0.9, (RNG.nextDouble() - 0.3) * 0.3, Math.sin(a) * 0.9);
        }
    }

    /** Discharge: a tier-3 EMP wave without per-target sparks or stun marks. */
    static void startDischarge(NanoPackets.Fx fx, boolean self) {
        // The tier is fixed at 3, giving the amber wave and three arcs per target in empGlow.
        // There are no hit points, and targets are not added to STUNNED, so they get arcs but no
        // crackle or stun sparks.
        EMPS.add(new Emp(new Vec3(fx.x(), fx.y(), fx.z()), fx.a(), now,
                fx.targets(), new float[0], self, 3));
        if (self) {
            NanoHud.NanoFxEmpClock.last = NanoClient.ticks;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (int k = 0; k < 60.0F * fx(); k++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, fx.x(), fx.y(), fx.z(),
                    Math.cos(a) * 1.2, (RNG.nextDouble() - 0.2) * 0.4, Math.sin(a) * 1.2);
        }
        // Cloud puffs start 0.8 below the centre, the same height empGlow uses for its ground
        // ring.
        for (int k = 0; k < 24.0F * fx(); k++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.level.addParticle(ParticleTypes.CLOUD, fx.x(), fx.y() - 0.8, fx.z(),
                    Math.cos(a) * 0.5, 0.02, Math.sin(a) * 0.5);
        }
    }

    /**
     * A new state is created only when none exists or the previous one is fading out. A repeat
     * call on an active field keeps its start tick and updates just the hidden flag and refresh
     * tick.
     */
    static void camoOn(int entity, boolean hidden, boolean fresh) {
        Camo c = CAMO.get(entity);
        if (c == null || c.off >= 0) {
            c = new Camo();
            // A non-fresh field is backdated by a full transition, so camoPhase sees k = 1 at once
            // and skips the ramp.
            c.on = fresh ? now : now - CAMO_TRANSITION;
            CAMO.put(entity, c);
        }
        c.hidden = hidden;
        c.refresh = now;
    }

    /** @param reason release cause; only reason 1 gets the spark particles. */
    static void camoOff(int entity, int reason) {
        Camo c = CAMO.get(entity);
        if (c == null || c.off >= 0) {
            return;
        }
        c.off = now;
        var mc = Minecraft.getInstance();
        var e = mc.level == null ? null : mc.level.getEntity(entity);
        if (e != null && reason == 1) {
            for (int k = 0; k < 16; k++) {
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, e.getRandomX(0.6), e.getRandomY(),
                        e.getRandomZ(0.6), RNG.nextGaussian() * 0.1, RNG.nextGaussian() * 0.1, RNG.nextGaussian() * 0.1);
            }
        }
    }

    /** Overheat: vent plumes and haze behind the entity for 30 ticks. */
    static void overheat(int entity) {
        // A repeat overheat overwrites the end tick, restarting the 30-tick haze fade from full.
        VENTS.put(entity, now + 30);
    }

    /** Reactive Shielding (Amber) opened for {@code ticks}; MESH_HITS land on top. */
    static void meshOn(int entity, int ticks, int tier) {
        // Always replaces any existing session, which also resets lastHit so a reopened mesh
        // starts without a hit flare.
        Mesh m = new Mesh();
        m.on = now;
        m.max = Math.max(1, ticks);
        m.tier = tier;
        MESH.put(entity, m);
    }

    static void meshOff(int entity) {
        Mesh m = MESH.get(entity);
        // Only the first close counts, so repeated meshOff calls don't restart the 10-tick fade.
        if (m != null && m.off < 0) {
            m.off = now;
        }
    }

    /**
     * A hit absorbed by the mesh at entity-relative {@code dir}: drives both the ripple and a
     * short whole-mesh flare.
     */
    static void meshHit(int entity, Vec3 dir) {
        // The ripple is recorded even without an open session; only the whole-mesh flare needs the
        // Mesh entry.
        Mesh m = MESH.get(entity);
        if (m != null) {
            m.lastHit = now;
        }
        MESH_HITS.add(new MeshHit(entity, dir, now));
        var mc = Minecraft.getInstance();
        var e = mc.level == null ? null : mc.level.getEntity(entity);
        if (e == null) {
            return;
        }
        // Sparks start at 55% of the entity's height, pushed 0.45 along the hit direction, and fly
        // outward along it with Gaussian spread.
        Vec3 at = e.position().add(0, e.getBbHeight() * 0.55, 0).add(dir.scale(0.45));
        for (int k = 0; k < 10.0F * fx(); k++) {
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    dir.x * 0.3 + RNG.nextGaussian() * 0.12, dir.y * 0.3 + RNG.nextGaussian() * 0.12,
                    dir.z * 0.3 + RNG.nextGaussian() * 0.12);
        }
    }

    /** Combat Recon: highlight the targets and ping each one on a stagger. */
    static void recon(int[] targets, int ticks) {
        // All targets share one end tick, overwriting earlier marks.
        var mc = Minecraft.getInstance();
        int until = now + ticks;
        for (int i = 0; i < targets.length; i++) {
            RECON.put(targets[i], until);
            var e = mc.level == null ? null : mc.level.getEntity(targets[i]);
            // kind color: hostile red / player gold / neutral cyan.
            PINGS.add(new Ping(targets[i], now + i / 2, reconColor(e)));
        }
    }

    /** Recon swarm from the eye along the given direction (or as a sphere); range from targets[0]. */
    static void reconCloud(NanoPackets.Fx fx) {
        // Range comes from targets[0], defaulting to 24. targets[1] == 1 selects the sphere, and
        // a, b, c give the direction, which is normalized here.
        float range = fx.targets().length > 0 ? fx.targets()[0] : 24F;
        boolean sphere = fx.targets().length > 1 && fx.targets()[1] == 1;
        CLOUDS.add(new Cloud(new Vec3(fx.x(), fx.y(), fx.z()), new Vec3(fx.a(), fx.b(), fx.c()).normalize(),
                range, sphere, now));
    }

    /** Elastic Form: the landing slam's rebound shockwave at the impact point. */
    static void rebound(NanoPackets.Fx fx) {
        // Raised 0.05 so the flat rings in glowPass sit just above the ground. The tier comes from
        // a, floored at 1, and tier 2 and up draws violet rings.
        Vec3 at = new Vec3(fx.x(), fx.y() + 0.05, fx.z());
        REBOUNDS.add(new Rebound(at, now, Math.max(1, (int) fx.a())));
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (int k = 0; k < 18.0F * fx(); k++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            mc.level.addParticle(GEL, at.x + Math.cos(a) * 0.3, at.y + 0.1, at.z + Math.sin(a) * 0.3,
                    Math.cos(a) * 0.25, 0.15 + RNG.nextDouble() * 0.2, Math.sin(a) * 0.25);
        }
    }

    /**
     * Coloured dust used by the rebound burst; SWARM is the smaller dust used by the recon cloud
     * in tick.
     */
    private static final DustParticleOptions GEL =
            new DustParticleOptions(
                    new Vector3f(0.31F, 0.76F, 0.97F), 0.9F);
    private static final DustParticleOptions SWARM =
            new DustParticleOptions(
                    new Vector3f(0.40F, 1.0F, 0.85F), 0.45F);

    /** True from the solid-blocks stage until the level render ends; player renders are intercepted only then. */
    private static boolean levelPass;

    /** Whether this entity is currently recon-tagged. */
    public static boolean reconGlow(Entity entity) {
        // The isEmpty check skips the lookup when nothing is tagged. The >= now test also rejects
        // entries that have expired but not yet been removed by tick; untagged ids get -1.
        return !RECON.isEmpty() && RECON.getOrDefault(entity.getId(), -1) >= now;
    }

    /** Kind palette: hostile red / player gold / neutral cyan (RGB). */
    public static int reconColor(@Nullable Entity entity) {
        // Null, and any entity that is neither Enemy nor Player, falls through to the neutral
        // colour.
        if (entity instanceof Enemy) {
            return 0xFF5A4C;
        }
        if (entity instanceof Player) {
            return 0xFFD23F;
        }
        return 0x64FFDA;
    }

    /**
     * Counts only entries whose end tick has not passed, since the map can hold stale entries
     * between ticks.
     */
    static int reconCount() {
        int n = 0;
        for (var e : RECON.int2IntEntrySet()) {
            if (e.getIntValue() >= now) {
                n++;
            }
        }
        return n;
    }

    /**
     * False once the field starts fading, even though its state is kept for the fade.
     */
    static boolean camoActive(int entity) {
        Camo c = CAMO.get(entity);
        return c != null && c.off < 0;
    }

    // ── client tick: advance timers, sample polylines, emit ambient particles ──
    static void tick(Minecraft mc, int ticks) {
        // Set first so every expiry test and age below uses this tick's value.
        now = ticks;
        for (var it = DASHES.values().iterator(); it.hasNext(); ) {
            Dash d = it.next();
            Entity e = mc.level.getEntity(d.entity);
            int age = now - d.born;
            // A dash stops sampling after 7 ticks or when its entity leaves the level, but its
            // Dash stays in TRAILS for drawing.
            if (e == null || age > 7) {
                it.remove();
                continue;
            }
            d.path.add(e.position());
            // Ghosts are sampled for ages 0 through 6. Photon wakes use only even ages, so a
            // photon born at tick 100 leaves ghosts at 100, 102, 104 and 106.
            if (age <= 6 && (d.tier != PHOTON || age % 2 == 0)) {
                GHOSTS.add(new Ghost(d.entity, e.position(), now, d.tier));
            }
            // The loop bound is 3 × fx for normal dashes, and zero for photons because of the 0
            // factor.
            for (int k = 0; k < 3 * fx() * (d.tier == PHOTON ? 0.0F : 1.0F); k++) { // photons leave no sparks
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                        e.getRandomX(0.5), e.getRandomY(), e.getRandomZ(0.5),
                        -d.dir.x * 0.2, 0.02, -d.dir.z * 0.2);
            }
            mc.level.addParticle(ParticleTypes.END_ROD, e.getX(), e.getY() + 0.9 + RNG.nextGaussian() * 0.25,
                    e.getZ(), -d.dir.x * 0.05, 0, -d.dir.z * 0.05);
        }
        // Lifetimes here match the draw fades: ghosts 9, trails 16, EMPs 22, pings 24, clouds 26,
        // rebounds 12 and mesh hits 10 ticks. Each map entry survives through its own end tick.
        GHOSTS.removeIf(g -> now - g.born > 9);
        TRAILS.removeIf(d -> now - d.born > 16);
        EMPS.removeIf(e -> now - e.born > 22);
        STUNNED.int2IntEntrySet().removeIf(e -> e.getIntValue() < now);
        VENTS.int2IntEntrySet().removeIf(e -> e.getIntValue() < now);
        RECON.int2IntEntrySet().removeIf(e -> e.getIntValue() < now);
        PINGS.removeIf(p -> now - p.born > 24);
        CLOUDS.removeIf(c -> now - c.born > 26);
        REBOUNDS.removeIf(r -> now - r.born > 12);
        MESH_HITS.removeIf(h -> now - h.born > 10);
        // A closed mesh goes 10 ticks after off, when its fade reaches zero. An open mesh goes max
        // + 40 ticks after on, so one opened at tick 0 with max 100 is dropped at tick 141.
        MESH.int2ObjectEntrySet().removeIf(e -> {
            Mesh m = e.getValue();
            return m.off >= 0 ? now - m.off > 10 : now - m.on > m.max + 40; // tail, or a safety cap
        });

        // Recon swarm: dust spreads out along the cloud's direction (or in all directions for
        // the sphere) over its first 18 ticks.
        for (var c : CLOUDS) {
            int age = now - c.born;
            // Swarm particles are emitted only over the first 18 ticks; the cloud entry is kept
            // until tick 26.
            if (age > 18) {
                continue;
            }
            for (int k = 0; k < 14.0F * fx(); k++) {
                // The sphere picks random directions with the vertical part halved, flattening the
                // spread. The cone jitters the stored direction by up to about a third on each
                // axis.
                Vec3 d = c.sphere
                        ? new Vec3(RNG.nextGaussian(), RNG.nextGaussian() * 0.5, RNG.nextGaussian()).normalize()
                        : c.dir.add(RNG.nextGaussian() * 0.35, RNG.nextGaussian() * 0.25,
                        RNG.nextGaussian() * 0.35).normalize();
                // Distance grows linearly with age toward the range, times a random 0.6 to 1. With
                // range 24 at age 9, particles land 7.2 to 12 blocks out.
                double dist = c.range * (age / 18.0) * (0.6 + 0.4 * RNG.nextDouble());
                Vec3 at = c.eye.add(d.scale(dist));
                mc.level.addParticle(SWARM, at.x, at.y, at.z, d.x * 0.05, d.y * 0.05, d.z * 0.05);
            }
        }

        // Amber mesh: occasional wax particles on targets with an active mesh.
        if (now % 2 == 0) {
            for (var e : MESH.int2ObjectEntrySet()) {
                if (e.getValue().off >= 0) {
                    continue;
                }
                Entity t = mc.level.getEntity(e.getIntKey());
                if (t != null && RNG.nextInt(3) == 0) {
                    mc.level.addParticle(ParticleTypes.WAX_ON, t.getRandomX(0.6), t.getRandomY(),
                            t.getRandomZ(0.6), 0, 0, 0);
                }
            }
        }

        // Drop camo states that finished fading out or stopped being refreshed.
        CAMO.int2ObjectEntrySet().removeIf(e -> {
            Camo c = e.getValue();
            if (c.off >= 0) {
                return now - c.off > CAMO_TRANSITION;
            }
            return now - c.refresh > 45; // an established field lapses ~2s without a refresh
        });

        // Stunned entities: a spark every third tick.
        if (now % 3 == 0) {
            for (var e : STUNNED.int2IntEntrySet()) {
                var t = mc.level.getEntity(e.getIntKey());
                if (t != null) {
                    mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, t.getRandomX(0.7), t.getRandomY(),
                            t.getRandomZ(0.7), 0, 0.05, 0);
                }
            }
        }

        // overheat vents: a short white-grey jet out of the back.
        for (var e : VENTS.int2IntEntrySet()) {
            Entity t = mc.level.getEntity(e.getIntKey());
            if (t == null) {
                continue;
            }
            // The forward vector for the entity's yaw, scaled by -0.35, puts the jets just behind
            // it at about shoulder height, 1.3 up.
            Vec3 back = Vec3.directionFromRotation(0, t.getYRot()).scale(-0.35);
            for (int k = 0; k < 2; k++) {
                mc.level.addParticle(ParticleTypes.CLOUD, t.getX() + back.x, t.getY() + 1.3,
                        t.getZ() + back.z, back.x * 0.3 + RNG.nextGaussian() * 0.02, 0.06,
                        back.z * 0.3 + RNG.nextGaussian() * 0.02);
            }
        }

        // HF sparks in front of each synced wielder within 48 blocks (own first-person view excluded).
        if (now % 4 == 0) {
            for (Player p : mc.level.players()) {
                if (p.distanceToSqr(mc.player) <= 48 * 48 && !p.isInvisible()
                        && NanoSuit.hfSync(p)) {
                    Vec3 hand = p.getEyePosition().add(p.getViewVector(1).scale(0.8)).add(0, -0.45, 0);
                    if (p == mc.player && mc.options.getCameraType().isFirstPerson()) {
                        continue;
                    }
                    mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, hand.x, hand.y, hand.z,
                            RNG.nextGaussian() * 0.04, 0.02, RNG.nextGaussian() * 0.04);
                }
            }
        }
    }

    // ── interception: queue player renders for the effect passes ───────────────
    /** The camo state for a player, or null: ramp up 0.7s, steady low grid with occasional
     *  flickers, 0.7s decay. {realBody 0..1, gridOpacity, refractStrength}. */
    private static float[] camoPhase(Player player, float partial) {
        // No camo state means null, which lets onRenderPlayer fall back to the quantum phase.
        Camo c = CAMO.get(player.getId());
        if (c == null) {
            return null;
        }
        var mc = Minecraft.getInstance();
        // The local player always sees their own body fade; other observers need the hidden flag.
        boolean hide = c.hidden || player == mc.player;
        float t = now + partial;
        float body;
        float grid;
        float refract;
        // While the field is up, k runs from 0 to 1 over 14 ticks. At k = 0.5, body = 1 −
        // smooth(0.3, 1, 0.5) ≈ 0.80, grid = 0.25 + 0.75·sin(π/2) = 1.0, and refract = smooth(0.4,
        // 1, 0.5) ≈ 0.07. After the ramp, the grid settles to a faint 0.07 ± 0.05 pulse.
        if (c.off < 0) {
            float k = Mth.clamp((t - c.on) / CAMO_TRANSITION, 0F, 1F);
            body = 1 - smooth(0.3F, 1F, k);
            grid = k < 1 ? 0.25F + 0.75F * (float) Math.sin(k * Math.PI)
                    : 0.07F + 0.05F * (float) Math.sin(t * 0.37F);
            refract = smooth(0.4F, 1F, k);
        } else {
            // On release, the body returns over the first 75% of the fade, refraction drops out
            // over the first 60%, and the grid flares and decays to zero at k = 1.
            float k = Mth.clamp((t - c.off) / CAMO_TRANSITION, 0F, 1F);
            body = smooth(0F, 0.75F, k);
            grid = (1 - k) * (0.4F + 0.6F * (float) Math.sin((1 - k) * Math.PI));
            refract = 1 - smooth(0F, 0.6F, k);
        }
        // Observers without the hidden flag see the full body, no refraction and a grid at 60%.
        if (!hide) {
            body = 1;
            refract = 0;
            grid *= 0.6F;
        }
        // occasional grid flicker while the field is up
        if (c.off < 0 && hash(player.getId(), (int) (t * 2)) % 23 == 0) {
            grid += 0.35F;
        }
        // Only the grid is scaled by intensity; body visibility and refraction strength are not.
        return new float[] {body, grid * fx(), refract};
    }

    /** Amber mesh brightness: flare on open, low pulse while held, fade on close, plus hit flares. */
    private static float meshIntensity(int entity, float partial) {
        Mesh m = MESH.get(entity);
        if (m == null) {
            return 0F;
        }
        float t = now + partial;
        float v;
        // A closed mesh fades linearly from 0.5 to 0 over 10 ticks.
        if (m.off >= 0) {
            v = Mth.clamp(1 - (t - m.off) / 10F, 0F, 1F) * 0.5F;
        } else {
            float age = t - m.on;
            // An open mesh flares from 1 down to 0.3 over its first 8 ticks, then pulses at 0.2 ±
            // 0.07. At age 4 the value is 1 − 0.5·0.7 = 0.65.
            v = age < 8 ? 1 - age / 8 * 0.7F : 0.2F + 0.07F * (float) Math.sin(t * 0.5F);
        }
        float sinceHit = t - m.lastHit;
        // A hit adds up to 0.6, fading over 6 ticks: a hit 3 ticks ago adds 0.3, taking the age-4
        // example to 0.95 before the fx and tier scaling.
        if (sinceHit < 6) {
            v += 0.6F * (1 - sinceHit / 6F);
        }
        return v * fx() * (m.tier >= 2 ? 1.15F : 1F);
    }

    /** Smoothstep of x between e0 and e1. */
    static float smooth(float e0, float e1, float x) {
        // Assumes e1 differs from e0. x is normalized into [0, 1] and eased, so smooth(0, 1, 0.5)
        // = 0.5 and smooth(0.3, 1, 0.65) = 0.5.
        float t = Mth.clamp((x - e0) / (e1 - e0), 0F, 1F);
        return t * t * (3 - 2 * t);
    }

    /** Stable per-(entity,tick) int in [0, 2^31). */
    static int hash(int a, int b) {
        // Multiplication wraps on overflow. Masking the sign bit keeps the result non-negative, so
        // callers can use % directly.
        int h = a * 0x9E3779B1 + b * 0x85EBCA77;
        h ^= h >>> 15;
        return h & 0x7FFFFFFF;
    }

    /**
     * Ignores the mod's own re-renders and any player render outside the level pass. Camo takes
     * precedence; the quantum phase is tried only when there is no camo state. A player with
     * neither phase nor mesh renders untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (drawing || !levelPass) {
            return; // our own re-render, or outside the level pass
        }
        Player player = event.getEntity();
        final float partial = event.getPartialTick();
        float[] phase = camoPhase(player, partial);
        boolean quantum = false;
        if (phase == null) {
            phase = QuantumActionFx.phaseLook(player, partial);
            quantum = phase != null;
        }
        float mesh = meshIntensity(player.getId(), partial);
        if (phase == null && mesh <= 0) {
            return;
        }
        // The pose and normal matrices are copied so stack() can later rebuild this exact
        // transform for each effect pass.
        if (phase == null) {
            // Mesh only: the body renders normally, the mesh pass is drawn on top later.
            PoseStack pose = event.getPoseStack();
            QUEUE.add(new Queued(player, partial, new Matrix4f(pose.last().pose()),
                    new Matrix3f(pose.last().normal()), event.getPackedLight(), 0, 0, false, mesh, false));
            return;
        }
        // The real body shows with likelihood phase[0], flickering every half tick; when it
        // doesn't, the normal render is cancelled and only the effect passes draw the player.
        boolean bodyVisible = phase[0] >= 0.999F
                || (phase[0] > 0.001F && hash(player.getId() * 31, (int) ((now + partial) * 2)) % 100 < phase[0] * 100);
        PoseStack pose = event.getPoseStack();
        // Refraction applies only while the body is hidden, and the grid is queued either way.
        QUEUE.add(new Queued(player, partial, new Matrix4f(pose.last().pose()), new Matrix3f(pose.last().normal()),
                event.getPackedLight(), phase[1], bodyVisible ? 0 : phase[2], !bodyVisible, mesh, quantum));
        // Cancelling hides the normal render; the player then appears only through the effect
        // passes.
        if (!bodyVisible) {
            event.setCanceled(true);
        }
    }

    /** No name tags during our own re-renders, nor for players whose camo hides them. */
    @SubscribeEvent
    static void onNameTag(RenderNameTagEvent event) {
        // Re-renders from drawPlayer never get name tags. Other players get none while their field
        // is up and hidden, but theirs return as soon as the fade starts.
        if (drawing) {
            event.setCanRender(TriState.FALSE);
            return;
        }
        if (event.getEntity() instanceof Player p) {
            Camo c = CAMO.get(p.getId());
            if (c != null && c.off < 0 && c.hidden) {
                event.setCanRender(TriState.FALSE);
            }
        }
    }

    @SubscribeEvent
    static void onRenderLevel(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        // Checked before the level/player null test so the pass flag and queue are always reset at
        // the end of the level render.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            levelPass = false;
            QUEUE.clear();
            return;
        }
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Clearing here drops anything left from earlier in the frame, so only renders from this
        // pass are queued.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            // Player renders from here until AFTER_LEVEL are intercepted.
            levelPass = true;
            QUEUE.clear();
            return;
        }
        // Refraction and haze draw after block entities, and glow geometry after particles.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            refractionPass(event, mc);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            glowPass(event, mc);
        }
    }

    private static void refractionPass(RenderLevelStageEvent event, Minecraft mc) {
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // If no haze source is active and no queued player needs refraction, the scene copy is
        // skipped.
        boolean haze = !TRAILS.isEmpty() || !EMPS.isEmpty() || !VENTS.isEmpty()
                || QuantumActionFx.hazeActive() | ThrusterFx.hazeActive();
        boolean refractNeeded = haze;
        for (Queued q : QUEUE) {
            if (q.refract > 0.01F) {
                refractNeeded = true;
            }
        }
        var buffers = mc.renderBuffers().bufferSource();

        // Screen-space material first: it samples the scene copy taken here.
        NanoRender.setScroll((now + partial) * 0.012F, (now + partial) * 0.02F);
        // When copyScene returns false, neither refraction bodies nor haze are drawn for this
        // frame.
        boolean refraction = refractNeeded && NanoRender.copyScene();

        var camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        try {
            // 1) refraction bodies and haze
            if (refraction) {
                for (Queued q : QUEUE) {
                    if (q.refract <= 0.01F) {
                        continue;
                    }
                    // Each refracting player is drawn again through RemapBuffers, with the REFRACT
                    // render type, cyan and the queued refraction strength.
                    drawPlayer(mc, q.player, q.partial, stack(q), q.light,
                            new RemapBuffers(buffers, NanoRender.REFRACT, CYAN[0], CYAN[1], CYAN[2], q.refract));
                }
                // Refraction bodies are flushed before any haze vertices are added.
                buffers.endBatch(NanoRender.REFRACT);

                PoseStack pose = event.getPoseStack();
                pose.pushPose();
                // Translating by the negated camera lets the haze helpers emit plain world
                // coordinates.
                pose.translate(-cam.x, -cam.y, -cam.z);
                var vc = buffers.getBuffer(NanoRender.HAZE);
                Matrix4f m = pose.last().pose();
                for (Dash d : TRAILS) {
                    dashHaze(vc, m, d, cam, partial);
                }
                for (Emp e : EMPS) {
                    empHaze(vc, m, e, partial);
                }
                for (var vent : VENTS.int2IntEntrySet()) {
                    ventHaze(vc, m, mc.level.getEntity(vent.getIntKey()), vent.getIntValue(), cam, partial);
                }
                QuantumActionFx.haze(vc, m, cam, partial, mc);
                ThrusterFx.haze(vc, m, cam, partial, mc);
                buffers.endBatch(NanoRender.HAZE);
                pose.popPose();
            }

            // 2) hologram grid, then the amber mesh
            for (Queued q : QUEUE) {
                // Without refraction, a hidden body gets an extra 0.12 of grid, so the player is
                // still outlined.
                float grid = q.grid + ((!refraction && q.hideBody) ? 0.12F : 0.0F);
                if (grid <= 0.01F) {
                    continue;
                }
                // Quantum phase: the grid colour pulses between magenta and cyan.
                float[] col = CYAN;
                if (q.quantum) {
                    // beat swings between 0 and 1, offset by the player id so players pulse out of
                    // step, and the colour lerps from magenta toward cyan.
                    float beat = 0.5F + 0.5F * (float) Math.sin((now + partial) * 0.9F + q.player.getId());
                    col = new float[] {
                            Mth.lerp(beat, Q_MAGENTA[0], CYAN[0]),
                            Mth.lerp(beat, Q_MAGENTA[1], CYAN[1]),
                            Mth.lerp(beat, Q_MAGENTA[2], CYAN[2])};
                }
                drawPlayer(mc, q.player, q.partial, stack(q), q.light,
                        new RemapBuffers(buffers, NanoRender.HOLOGRID, col[0] * grid, col[1] * grid, col[2] * grid, 1));
            }
            buffers.endBatch(NanoRender.HOLOGRID);

            for (Queued q : QUEUE) {
                // The mesh is drawn only over visible bodies and skipped while camo hides the
                // player.
                if (q.mesh <= 0.01F || q.hideBody) {
                    continue;
                }
                drawPlayer(mc, q.player, q.partial, stack(q), q.light,
                        new RemapBuffers(buffers, NanoRender.HEXMESH,
                                AMBER[0] * q.mesh, AMBER[1] * q.mesh, AMBER[2] * q.mesh, 1));
            }
            buffers.endBatch(NanoRender.HEXMESH);
        } finally {
            // Runs even if a pass throws, so the next frame never redraws stale renders.
            QUEUE.clear();
        }
    }

    /**
     * Builds a fresh stack whose top entry holds the queued matrices.
     */
    private static PoseStack stack(Queued q) {
        PoseStack ps = new PoseStack();
        ps.last().pose().set(q.pose);
        ps.last().normal().set(q.normal);
        return ps;
    }

    /** Renders a player through its normal renderer into the given buffers. */
    static void drawPlayer(Minecraft mc, Player player, float partial, PoseStack pose,
                                   int light, MultiBufferSource buffers) {
        // `drawing` makes onRenderPlayer return at once and hides name tags during this render;
        // the finally block always resets it. A RuntimeException from the renderer is logged at
        // debug level, and only this render is skipped.
        EntityRenderer<? super Player> renderer = mc.getEntityRenderDispatcher().getRenderer(player);
        drawing = true;
        try {
            // Body yaw is interpolated from the previous to the current rotation using the given
            // partial tick.
            renderer.render(player, Mth.lerp(partial, player.yRotO, player.getYRot()),
                    partial, pose, buffers, light);
        } catch (RuntimeException e) {
            // Skip this render rather than crash the frame.
            Singularity_Iteration.LOGGER.debug("nano effect render of {} failed", player.getName().getString(), e);
        } finally {
            drawing = false;
        }
    }

    // ── glow pass: energy geometry after particles ─────────────────────────────
    private static void glowPass(RenderLevelStageEvent event, Minecraft mc) {
        // Skips the pass entirely when no glow source has anything to draw.
        if (GHOSTS.isEmpty() && TRAILS.isEmpty() && EMPS.isEmpty() && STUNNED.isEmpty()
                && MESH_HITS.isEmpty() && PINGS.isEmpty() && REBOUNDS.isEmpty()
                && !QuantumActionFx.glowActive() && !ThrusterFx.glowActive()) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        var buffers = mc.renderBuffers().bufferSource();
        Vec3 cam = event.getCamera().getPosition();

        for (Ghost g : GHOSTS) {
            Entity e = mc.level.getEntity(g.entity);
            // Only players leave ghosts, and ghosts within 1.6 blocks of the camera are skipped.
            if (!(e instanceof AbstractClientPlayer player)
                    || g.pos.distanceToSqr(cam) < 1.6 * 1.6) {
                continue;
            }
            float age = now - g.born + partial;
            // Alpha starts at 0.9 × fx and falls to zero over 9 ticks; faint ghosts below 0.02 are
            // not drawn.
            float a = Mth.clamp(1 - age / 9, 0, 1) * 0.9F * fx();
            if (a <= 0.02F) {
                continue;
            }
            // Photon ghosts switch between gold and cyan every two ticks of birth, and quantum
            // ghosts alternate white and violet each tick. Phase echo is always magenta. Tier 2
            // and up alternates violet and cyan, and everything else is cyan.
            float[] col = g.tier == PHOTON ? ((g.born / 2) & 1) == 1 ? PHOTON_GOLD : CYAN
                    : g.tier == QUANTUM ? ((g.born & 1) == 1 ? Q_WHITE : Q_VIOLET)
                    : g.tier == PHASE_ECHO ? Q_MAGENTA
                    : g.tier >= 2 && ((g.born & 1) == 1) ? VIOLET : CYAN;
            // The ghost uses the player's current animation and yaw, moved to its stored position
            // relative to the camera.
            PoseStack ps = new PoseStack();
            ps.mulPose(event.getPoseStack().last().pose());
            ps.translate(g.pos.x - cam.x, g.pos.y - cam.y, g.pos.z - cam.z);
            drawPlayer(mc, player, partial, ps, 15728880,
                    new RemapBuffers(buffers, NanoRender.HOLOGRID, col[0] * a, col[1] * a, col[2] * a, 1));
        }
        // Ghosts are flushed before the energy-beam geometry starts.
        buffers.endBatch(NanoRender.HOLOGRID);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();
        // All remaining glow geometry shares one energy-beam buffer, flushed once at the end.
        var glow = buffers.getBuffer(SiRenderTypes.ENERGY_BEAM);
        for (Dash d : TRAILS) {
            dashGlow(glow, m, d, cam, partial);
        }
        for (Emp e : EMPS) {
            empGlow(glow, m, e, cam, partial, mc);
        }
        stunCrackle(glow, m, cam, partial, mc);
        for (MeshHit h : MESH_HITS) {
            meshRipple(glow, m, h, cam, partial, mc);
        }
        for (Ping p : PINGS) {
            ping(glow, m, p, partial, mc);
        }
        for (Rebound r : REBOUNDS) {
            // Over 12 ticks the outer rebound ring grows 0.25 per tick and the inner white ring
            // 0.14, both fading linearly.
            float age = now - r.born + partial;
            float a = Mth.clamp(1 - age / 12F, 0F, 1F) * fx();
            float[] c = r.tier >= 2 ? VIOLET : CYAN;
            ringFlat(glow, m, r.at, 0.3F + age * 0.25F, 0.12F, c[0], c[1], c[2], 0.8F * a, 40, false);
            ringFlat(glow, m, r.at.add(0, 0.02, 0), 0.15F + age * 0.14F, 0.06F,
                    1, 1, 1, 0.5F * a, 32, false);
        }
        QuantumActionFx.glow(glow, m, cam, partial, mc, event);
        ThrusterFx.glow(glow, m, cam, partial);
        buffers.endBatch(SiRenderTypes.ENERGY_BEAM);
        pose.popPose();
    }

    /**
     * The haze fades over 16 ticks and needs at least two path points. Segments sit at chest
     * height, 0.95 up, and strengthen toward the newest point: with 8 points, the first segment
     * starts at 0.4·s and the last ends at 0.925·s.
     */
    private static void dashHaze(VertexConsumer vc, Matrix4f m, Dash d, Vec3 cam, float partial) {
        float age = now - d.born + partial;
        float s = Mth.clamp(1 - age / 16F, 0F, 1F) * fx();
        if (s <= 0.01F || d.path.size() < 2) return;
        for (int i = 1; i < d.path.size(); i++) {
            Vec3 a = d.path.get(i - 1).add(0, 0.95, 0);
            Vec3 b = d.path.get(i).add(0, 0.95, 0);
            float sa = s * (0.4F + 0.6F * (i - 1) / d.path.size());
            float sb = s * (0.4F + 0.6F * i / d.path.size());
            ribbon(vc, m, a, b, cam, 0.85F, 0.6F, 0.85F, 1.0F, sa, sb, true);
        }
        Vec3 o = d.path.get(0).add(0, 0.08, 0);
        // A ground ring at the start point grows 0.22 per tick from radius 0.4.
        float r = 0.4F + age * 0.22F;
        ringFlat(vc, m, o, r, 0.35F, 0.7F, 0.9F, 1.0F, s * 0.9F, 32, true);
    }

    /**
     * The glow fades faster than the haze, over 12 ticks. Each segment's alpha goes from 0 at the
     * oldest point toward 0.5·s at the newest, so the streaks taper behind the mover.
     */
    private static void dashGlow(VertexConsumer vc, Matrix4f m, Dash d, Vec3 cam, float partial) {
        float age = now - d.born + partial;
        float s = Mth.clamp(1 - age / 12F, 0F, 1F) * fx();
        if (s <= 0.01F || d.path.size() < 2) return;
        for (int i = 1; i < d.path.size(); i++) {
            Vec3 a = d.path.get(i - 1);
            Vec3 b = d.path.get(i);
            float k0 = (i - 1F) / d.path.size();
            float k1 = (float) i / d.path.size();
            float[] c = d.tier == PHOTON ? PHOTON_GOLD : CYAN;
            for (float h : new float[] {0.35F, 0.95F, 1.45F}) { // three streaks at leg, chest and head height
                ribbon(vc, m, a.add(0, h, 0), b.add(0, h, 0), cam, 0.06F, c[0], c[1], c[2], 0.5F * s * k0,
                        0.5F * s * k1, false);
            }
        }
        // Photon wakes stop here, without the ground ring.
        if (d.tier == PHOTON) return; // photon wakes get no ground ring
        Vec3 o = d.path.get(0).add(0, 0.06, 0);
        ringFlat(vc, m, o, 0.4F + age * 0.22F, 0.08F, CYAN[0], CYAN[1], CYAN[2], 0.6F * s, 32, false);
    }

    private static void empHaze(VertexConsumer vc, Matrix4f m, Emp e, float partial) {
        float age = now - e.born + partial;
        // The shockwave expands with easeOut over 8 ticks, holds full strength for those 8 and
        // fades over the next 8.
        float k = Mth.clamp(age / 8F, 0F, 1F);
        float s = (age < 8 ? 1F : Mth.clamp(1 - (age - 8) / 8F, 0F, 1F)) * fx();
        if (s <= 0.01F) return;
        float r = e.radius * easeOut(k);
        ringBand(vc, m, e.c, r, 0.9F, 0.5F, 0.7F, 1.0F, s, 48, true);
    }

    private static void empGlow(VertexConsumer vc, Matrix4f m, Emp e, Vec3 cam, float partial, Minecraft mc) {
        float age = now - e.born + partial;
        float f = fx();
        float k = Mth.clamp(age / 8F, 0F, 1F);
        float fade = age < 8 ? 1F : Mth.clamp(1 - (age - 8) / 12F, 0F, 1F);
        // Radius is floored at 0.2, so the rings have size at age 0.
        float r = Math.max(0.2F, e.radius * easeOut(k));
        if (age < 5) { // initial flash
            float a = (1 - age / 5F) * f;
            // For the first 5 ticks a white flash disc grows 0.35 per tick while fading out.
            ball(vc, m, e.c, 0.4F + age * 0.35F, WHITE, a, cam);
        }
        // Tier 3 and up is amber, tier 2 violet, and anything lower EMP blue.
        float[] wave = e.tier >= 3 ? AMBER : e.tier >= 2 ? VIOLET : EMP_BLUE;
        ringBand(vc, m, e.c, r, 0.35F, wave[0], wave[1], wave[2], 0.75F * fade * f, 56, false);
        ringFlat(vc, m, new Vec3(e.c.x, e.c.y - 0.9, e.c.z), r, 0.18F, wave[0], wave[1], wave[2],
                0.6F * fade * f, 56, false);
        for (int i = 0; i < 3; i++) {
            // Three meridians 60° apart slowly rotate at 0.05 rad per tick, framing the sphere.
            float yaw = (float) (i * Math.PI / 3 + age * 0.05F);
            meridian(vc, m, e.c, r, yaw, 0.05F, wave, 0.35F * fade * f, cam);
        }
        if (age < 14) {
            float a = (1 - age / 14F) * f;
            // seeded so the arcs hold their shape for two ticks at a time
            Random arcRng = new Random(e.born * 31L + (now - e.born) / 2);
            for (int id : e.targets) {
                Entity t = mc.level.getEntity(id);
                if (t == null) {
                    continue;
                }
                Vec3 to = t.getPosition(partial).add(0, t.getBbHeight() * 0.6, 0);
                // Tier 3 and up draws three thicker arcs per target, others two. Six more short
                // arcs reach the ground ring.
                for (int n = 0; n < (e.tier >= 3 ? 3 : 2); n++) {
                    arc(vc, m, e.c, to, cam, arcRng, e.tier >= 3 ? 0.07F : 0.05F, a, wave);
                }
            }
            for (int n = 0; n < 6; n++) {
                double ang = arcRng.nextDouble() * Math.PI * 2;
                double d = r * (0.6 + 0.4 * arcRng.nextDouble());
                Vec3 to = e.c.add(Math.cos(ang) * d, -0.9 + arcRng.nextDouble() * 0.4, Math.sin(ang) * d);
                arc(vc, m, e.c, to, cam, arcRng, 0.035F, a * 0.8F, wave);
            }
        }
    }

    /** Small arcs across the boxes of stunned entities. */
    private static void stunCrackle(VertexConsumer vc, Matrix4f m, Vec3 cam, float partial, Minecraft mc) {
        if (STUNNED.isEmpty()) return;
        // Seeding by now / 2 keeps the crackle pattern fixed for two ticks. Each stunned entity
        // gets an arc with roughly a 1 in 3 chance per draw.
        Random r = new Random(now / 2 * 7919L);
        for (var en : STUNNED.int2IntEntrySet()) {
            Entity t = mc.level.getEntity(en.getIntKey());
            if (t == null || r.nextInt(3) != 0) {
                continue;
            }
            // The box is moved from the tick position to the interpolated one so arcs stay on a
            // moving entity.
            AABB box = t.getBoundingBox().move(t.getPosition(partial).subtract(t.position()));
            Vec3 a = new Vec3(Mth.lerp(r.nextDouble(), box.minX, box.maxX),
                    Mth.lerp(r.nextDouble(), box.minY, box.maxY), Mth.lerp(r.nextDouble(), box.minZ, box.maxZ));
            Vec3 b = new Vec3(Mth.lerp(r.nextDouble(), box.minX, box.maxX),
                    Mth.lerp(r.nextDouble(), box.minY, box.maxY), Mth.lerp(r.nextDouble(), box.minZ, box.maxZ));
            arc(vc, m, a, b, cam, r, 0.025F, 0.8F * fx(), EMP_BLUE);
        }
    }

    /**
     * Cubic ease-out: easeOut(0.5) = 1 − 0.125 = 0.875.
     */
    static float easeOut(float k) {
        return 1 - (1 - k) * (1 - k) * (1 - k);
    }

    // ── primitive emitters ─────────────────────────────────────────────────────
    /** Camera-facing strip from a to b; the haze variant fades to zero at both edges. */
    static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 cam, float width, float r, float g,
                       float bl, float aa, float ab, boolean haze) {
        // Zero-length segments are skipped. The side vector is perpendicular to both the segment
        // and the line of sight, which faces the strip toward the camera, and it is skipped when
        // the camera lies on the segment's line.
        Vec3 dir = b.subtract(a);
        if (dir.lengthSqr() < 1e-6) return;
        Vec3 side = dir.cross(a.subtract(cam));
        if (side.lengthSqr() < 1e-8) return;
        side = side.normalize().scale(width * 0.5);
        // Haze splits the strip into two quads with alpha zero on the outer edges, peaking along
        // the centre line. Otherwise one quad spans the full width.
        if (haze) {
            quad(vc, m, a.subtract(side), a, b, b.subtract(side), r, g, bl, 0, aa, ab, 0);
            quad(vc, m, a, a.add(side), b.add(side), b, r, g, bl, aa, 0, 0, ab);
        } else {
            quad(vc, m, a.subtract(side), a.add(side), b.add(side), b.subtract(side), r, g, bl, aa, aa, ab, ab);
        }
    }

    /** Horizontal ring of the given width around c. */
    static void ringFlat(VertexConsumer vc, Matrix4f m, Vec3 c, float radius, float width, float r, float g,
                         float b, float a, int segments, boolean haze) {
        // The inner radius is clamped at zero, so a band wider than twice the radius becomes a
        // filled disc.
        float r0 = Math.max(0F, radius - width / 2);
        float r1 = radius + width / 2;
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2 / segments;
            double a1 = (i + 1) * Math.PI * 2 / segments;
            Vec3 i0 = c.add(Math.cos(a0) * r0, 0, Math.sin(a0) * r0);
            Vec3 i1 = c.add(Math.cos(a1) * r0, 0, Math.sin(a1) * r0);
            Vec3 o0 = c.add(Math.cos(a0) * r1, 0, Math.sin(a0) * r1);
            Vec3 o1 = c.add(Math.cos(a1) * r1, 0, Math.sin(a1) * r1);
            Vec3 m0 = c.add(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            Vec3 m1 = c.add(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            // Haze peaks at the mid radius and fades to zero at both edges. The solid ring runs
            // from 40% alpha at its inner edge to full alpha at its outer edge.
            if (haze) {
                quad(vc, m, i0, m0, m1, i1, r, g, b, 0, a, a, 0);
                quad(vc, m, m0, o0, o1, m1, r, g, b, a, 0, 0, a);
            } else {
                quad(vc, m, i0, o0, o1, i1, r, g, b, a * 0.4F, a, a, a * 0.4F);
            }
        }
    }

    /** Vertical band of the given height around c, brightest at its middle. */
    static void ringBand(VertexConsumer vc, Matrix4f m, Vec3 c, float radius, float height, float r, float g,
                         float b, float a, int segments, boolean haze) {
        // Each segment spans height/2 above and below c, with alpha zero at the top and bottom and
        // full alpha at mid-height.
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2 / segments;
            double a1 = (i + 1) * Math.PI * 2 / segments;
            Vec3 p0 = c.add(Math.cos(a0) * radius, 0, Math.sin(a0) * radius);
            Vec3 p1 = c.add(Math.cos(a1) * radius, 0, Math.sin(a1) * radius);
            Vec3 up = new Vec3(0, height / 2F, 0);
            if (haze) {
                quad(vc, m, p0.subtract(up), p0, p1, p1.subtract(up), r, g, b, 0, a, a, 0);
                quad(vc, m, p0, p0.add(up), p1.add(up), p1, r, g, b, a, 0, 0, a);
            } else {
                quad(vc, m, p0.subtract(up), p0, p1, p1.subtract(up), r, g, b, 0, a, a, 0);
                quad(vc, m, p0, p0.add(up), p1.add(up), p1, r, g, b, a, 0, 0, a);
            }
        }
    }

    /** Vertical ellipse through c at the given yaw. */
    static void meridian(VertexConsumer vc, Matrix4f m, Vec3 c, float radius, float yaw, float width, float[] col,
                         float a, Vec3 cam) {
        // Forty ribbon segments trace a vertical ellipse whose height is 0.85 of its horizontal
        // radius, rotated about the vertical axis by yaw.
        int n = 40;
        Vec3 prev = null;
        for (int i = 0; i <= n; i++) {
            double t = i * Math.PI * 2 / n;
            Vec3 p = c.add(Math.cos(yaw) * Math.cos(t) * radius, Math.sin(t) * radius * 0.85,
                    Math.sin(yaw) * Math.cos(t) * radius);
            if (prev != null) {
                ribbon(vc, m, prev, p, cam, width, col[0], col[1], col[2], a, a, false);
            }
            prev = p;
        }
    }

    /** Jagged electric arc: a white core inside a wider coloured halo. */
    static void arc(VertexConsumer vc, Matrix4f m, Vec3 from, Vec3 to, Vec3 cam, Random rng, float width, float a,
                    float[] halo) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        if (len < 0.05) return;
        // About 2.5 steps per block with at least 3, so a 4-block arc has 10 steps.
        int steps = Math.max(3, (int) (len * 2.5));
        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            Vec3 p = from.add(d.scale(t));
            if (i < steps) { // jitter inner points, strongest mid-arc
                // Jitter amplitude follows sin(tπ) along the arc and scales with length up to 1.5.
                // The final point is never jittered, so the arc ends exactly on its target.
                double j = 0.22 * Math.sin(t * Math.PI) * Math.min(1.5, len * 0.3);
                p = p.add((rng.nextDouble() - 0.5) * 2 * j, (rng.nextDouble() - 0.5) * 2 * j,
                        (rng.nextDouble() - 0.5) * 2 * j);
            }
            // Each step draws a halo three times wider at 35% alpha, then the white core at full
            // alpha on top.
            ribbon(vc, m, prev, p, cam, width * 3, halo[0], halo[1], halo[2], a * 0.35F, a * 0.35F, false);
            ribbon(vc, m, prev, p, cam, width, WHITE[0], WHITE[1], WHITE[2], a, a, false);
            prev = p;
        }
    }

    /** Camera-facing disc, solid at the centre and fading to the rim. */
    static void ball(VertexConsumer vc, Matrix4f m, Vec3 c, float radius, float[] col, float a, Vec3 cam) {
        // Builds a basis u, v perpendicular to the view direction, falling back to the x axis when
        // viewing straight up or down.
        Vec3 view = c.subtract(cam).normalize();
        Vec3 u = view.cross(new Vec3(0, 1, 0));
        if (u.lengthSqr() < 1e-6) {
            u = new Vec3(1, 0, 0);
        }
        u = u.normalize();
        Vec3 v = u.cross(view).normalize();
        int n = 16;
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n;
            double a1 = (i + 1) * Math.PI * 2 / n;
            Vec3 p0 = c.add(u.scale(Math.cos(a0) * radius)).add(v.scale(Math.sin(a0) * radius));
            Vec3 p1 = c.add(u.scale(Math.cos(a1) * radius)).add(v.scale(Math.sin(a1) * radius));
            // A fan of 16 quads whose first two corners both sit at the centre, with alpha a at
            // the centre and 0 at the rim.
            quad(vc, m, c, c, p1, p0, col[0], col[1], col[2], a, a, 0, 0);
        }
    }

    // ── overheat vents: six rising haze columns circling the entity, fading over 30 ticks ──
    private static void ventHaze(VertexConsumer vc, Matrix4f m, Entity e, int until, Vec3 cam,
                         float partial) {
        if (e == null) return;
        // left is the fraction of the 30-tick window remaining: 15 ticks left gives 0.5.
        float left = (until - now - partial) / 30F;
        float s = Mth.clamp(left, 0, 1) * fx();
        if (s <= 0.01F) return;
        Vec3 base = e.getPosition(partial);
        for (int i = 0; i < 6; i++) {
            // Six columns 60° apart, 0.45 out from the entity, rotate slowly. Each rises 2.2
            // blocks and fades from 0.8·s at the bottom to 0.1·s at the top.
            double a = i * Math.PI / 3 + (now + partial) * 0.05;
            Vec3 p0 = base.add(Math.cos(a) * 0.45, 0.2, Math.sin(a) * 0.45);
            Vec3 p1 = p0.add(0, 2.2, 0);
            ribbon(vc, m, p0, p1, cam, 0.5F, 1.0F, 0.6F, 0.4F, 0.8F * s, 0.1F * s, true);
        }
    }

    // ── Reactive Shielding (Amber): world-space hex ripple ─────────────────────
    private static void meshRipple(VertexConsumer vc, Matrix4f m, MeshHit h, Vec3 cam,
                           float partial, Minecraft mc) {
        Entity e = mc.level.getEntity(h.entity);
        if (e == null) return;
        float age = now - h.born + partial;
        float a = Mth.clamp(1 - age / 10F, 0, 1) * fx();
        if (a <= 0.01F) return;
        // A zero hit direction falls back to +z. The ripple centre sits 0.5 out from mid-body
        // along it.
        Vec3 n = h.dir.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : h.dir.normalize();
        Vec3 c = e.getPosition(partial).add(0, e.getBbHeight() * 0.55, 0).add(n.scale(0.5));
        // t and b span the plane perpendicular to n; the helper axis switches to x when n is
        // nearly vertical.
        Vec3 t = Math.abs(n.y) < 0.9 ? n.cross(new Vec3(0, 1, 0)).normalize()
                : n.cross(new Vec3(1, 0, 0)).normalize();
        Vec3 b = n.cross(t).normalize();
        for (int ring = 0; ring < 2; ring++) { // two hex rings, the second trailing slightly
            float r = 0.15F + age * (ring == 0 ? 0.09F : 0.05F);
            Vec3 prev = null;
            // Seven points close the hexagon, because the last repeats the first angle.
            for (int i = 0; i <= 6; i++) {
                double ang = i * Math.PI / 3;
                Vec3 p = c.add(t.scale(Math.cos(ang) * r)).add(b.scale(Math.sin(ang) * r));
                if (prev != null) {
                    ribbon(vc, m, prev, p, cam, 0.04F, AMBER[0], AMBER[1], AMBER[2],
                            a * (ring == 0 ? 1 : 0.6F), a * (ring == 0 ? 1 : 0.6F), false);
                }
                prev = p;
            }
        }
    }

    private static void ping(VertexConsumer vc, Matrix4f m, Ping p, float partial,
                     Minecraft mc) {
        Entity e = mc.level.getEntity(p.entity);
        if (e == null) return;
        float age = now - p.born + partial;
        // Staggered pings wait here until their start tick arrives.
        if (age < 0) return;
        float a = Mth.clamp(1 - age / 24F, 0, 1) * fx();
        // The packed 0xRRGGBB colour is unpacked into 0 to 1 channels.
        float r = ((p.color >> 16) & 0xFF) / 255F;
        float g = ((p.color >> 8) & 0xFF) / 255F;
        float bl = (p.color & 0xFF) / 255F;
        // The ring rises 0.08 per tick, capped at 1.2, and widens from 0.8 × the entity's width by
        // 0.04 per tick.
        Vec3 c = e.getPosition(partial).add(0, Math.min(1.2, age * 0.08), 0);
        ringFlat(vc, m, c, e.getBbWidth() * 0.8F + age * 0.04F, 0.06F, r, g, bl, 0.8F * a, 28, false);
    }

    /**
     * Emits four vertices in the given order with one colour and per-vertex alpha; only position
     * and colour are written.
     */
    static void quad(VertexConsumer vc, Matrix4f m, Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3,
                             float r, float g, float b, float a0, float a1, float a2, float a3) {
        vc.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setColor(r, g, b, a0);
        vc.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setColor(r, g, b, a1);
        vc.addVertex(m, (float) p2.x, (float) p2.y, (float) p2.z).setColor(r, g, b, a2);
        vc.addVertex(m, (float) p3.x, (float) p3.y, (float) p3.z).setColor(r, g, b, a3);
    }
}
