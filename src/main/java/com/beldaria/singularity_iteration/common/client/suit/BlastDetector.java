package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.block.reactor.mio_icif_Entity_IC_TNT_Primed;
import com.beldaria.singularity_iteration.common.entity.dynamite.mio_icif_dynamite_entity;
import com.beldaria.singularity_iteration.common.entity.dynamite.mio_icif_sticky_dynamite_entity;
import com.beldaria.singularity_iteration.common.entity.mio_icif_Entity_Nuke_Primed;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_rocket_entity;
import com.beldaria.singularity_iteration.common.suit.BlastWarningData;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapsUpdatedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side detection of live explosive threats. Every signal here is
 * derived locally: fuse accessors for fused charges (TNT, dynamite and
 * modded charges found by data, tag or name), the creeper's swell state,
 * velocity for incoming projectiles, and plain presence for unfused charges.
 * <p>
 * Probing - class checks, data lookup, name matching, reflection - runs once
 * per entity type and is cached; reads of live values happen on every scan.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class BlastDetector {

    /** Range of the long-range pass. */
    static final double FAR_RANGE = 100.0;

    /**
     * Explosive words; the first {@link #WHOLE_WORD_FROM} match anywhere in
     * the path, the rest only as a whole segment ({@link #explosiveName}).
     */
    static final String[] WORDS = {
            "tnt", "nuke", "nuclear", "bomb", "dynamite", "grenade",
            "explosive", "missile", "warhead", "landmine", "c4",
            "primed", "rocket"
    };

    /**
     * WORDS[0..WHOLE_WORD_FROM) match as substrings; the tail must be a
     * whole path segment.
     */
    private static final int WHOLE_WORD_FROM = 10;

    /**
     * Fuse accessor names looked up on unknown charges. Each is checked for
     * an integral return type before use.
     */
    private static final String[] FUSE_METHODS = {
            "getFuse", "getFuseTime", "getFuseTicks", "getFuseTimer"
    };

    /** Longest time to closest approach, in ticks, for a projectile to count as incoming. */
    private static final int PROJECTILE_TICKS = 60;

    enum Kind {NONE, SI_TNT, SI_NUKE, SI_DYNAMITE, SI_STICKY, TNT, TNT_CART, CREEPER, PROJECTILE, CHARGE}

    /**
     * Per-type verdict. {@code label} is pre-trimmed to nine characters so
     * render needs no allocation. {@code fuseMethod} is the entity's fuse
     * accessor, if one was found.
     */
    record Probe(Kind kind, float radius, float fuse, String label, @Nullable Method fuseMethod) {
        static final Probe NONE = new Probe(Kind.NONE, 0, 0, "", null);
    }

    private static final Map<EntityType<?>, Probe> PROBES = new ConcurrentHashMap<>();

    /** Entity id to the longest fuse seen, in ticks (countdown bar baseline). */
    private static final Int2IntOpenHashMap FIRST_FUSE = new Int2IntOpenHashMap();

    /** Long-range result, rebuilt every 10 scans. */
    private static List<Entity> far = List.of();
    private static int farAge;
    private static @Nullable ClientLevel farLevel;

    private BlastDetector() {}

    /** Drop all level-bound caches. */
    static void invalidate() {
        PROBES.clear();
        FIRST_FUSE.clear();
        far = List.of();
        farLevel = null;
    }

    @SubscribeEvent
    static void onTags(TagsUpdatedEvent event) {
        invalidate();
    }

    @SubscribeEvent
    static void onDataMaps(DataMapsUpdatedEvent event) {
        invalidate();
    }

    /**
     * One scan. The near pass runs every call; the far pass only every 10
     * calls, the previous result being reused in between with removed
     * entities skipped.
     */
    static List<SensorTracker.Blast> scan(ClientLevel level, LocalPlayer player) {
        List<SensorTracker.Blast> out = new ArrayList<>();
        IntOpenHashSet seen = new IntOpenHashSet();
        Vec3 at = player.position();

        List<Entity> found = level.getEntities(player,
                player.getBoundingBox().inflate(28.0), e -> probe(e).kind() != Kind.NONE);
        // The far list is rebuilt when the level changes, so entities from a previous level are
        // never kept, or when the counter runs out after 10 scans.
        if (level != farLevel || --farAge <= 0) {
            farLevel = level;
            farAge = 10;
            far = level.getEntities(player, player.getBoundingBox().inflate(FAR_RANGE),
                    // beyond the near radius, only charges whose danger reach
                    // exceeds that radius matter
                    e -> probe(e).kind() != Kind.NONE && probe(e).radius() * 2.5 > 28.0);
        }
        for (Entity e : far) {
            // The cached far list can hold entities that have since been removed; these are
            // skipped, and near results take precedence so none is listed twice.
            if (!e.isRemoved() && !found.contains(e)) found.add(e);
        }
        for (Entity e : found) {
            Probe p = probe(e);
            // The box test uses per-axis distance, a cube of half-size reach, matching the
            // inflated search boxes rather than a sphere.
            double reach = Math.max(28.0, p.radius() * 2.5);
            if (Math.abs(e.getX() - at.x) > reach
                    || Math.abs(e.getY() - at.y) > reach
                    || Math.abs(e.getZ() - at.z) > reach) {
                continue;
            }
            SensorTracker.Blast b;
            try {
                b = read(e, p, player);
            } catch (RuntimeException ex) {
                b = null;
            }
            if (b != null) {
                out.add(b);
                seen.add(e.getId());
            }
        }
        // Fuse baselines are kept only for entities reported this scan, so the map never grows
        // past the live threats.
        FIRST_FUSE.keySet().retainAll(seen);

        // timed before untimed; timed by soonest, untimed by nearest
        out.sort((a, b) -> {
            if (a.timed() != b.timed()) return a.timed() ? -1 : 1;
            if (a.timed()) return Float.compare(a.seconds(), b.seconds());
            return Double.compare(a.entity().distanceToSqr(player), b.entity().distanceToSqr(player));
        });
        return out;
    }

    // ===========================================================
    // Probing (cached per entity type)
    // ===========================================================

    static Probe probe(Entity e) {
        // A type whose probing threw is cached as NONE, so compute never runs twice for it until
        // the next invalidate.
        Probe p = PROBES.get(e.getType());
        if (p == null) {
            try {
                p = compute(e);
            } catch (RuntimeException ex) {
                p = Probe.NONE;
            }
            PROBES.put(e.getType(), p);
        }
        return p;
    }

    private static Probe compute(Entity e) {
        EntityType<?> type = e.getType();
        ResourceLocation id = EntityType.getKey(type);
        String path = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
        Probe base = classProbe(e, path);
        // An explicit data entry defines the charge even when the class is
        // not recognised; members of the tag alone get a default radius and
        // no fixed fuse.
        BlastWarningData.Entry data = BlastWarningData.entry(type);
        if (data != null) {
            // With a data entry, a recognised class keeps its kind, so its live fuse reads still
            // apply; otherwise projectiles and charges are split by class.
            Kind kind = base.kind() != Kind.NONE ? base.kind()
                    : e instanceof Projectile ? Kind.PROJECTILE : Kind.CHARGE;
            String label = data.label()
                    .map(BlastDetector::clip)
                    .orElse(base.kind() != Kind.NONE ? base.label() : label(path));
            return new Probe(kind, data.radius(),
                    data.fuse() > 0 ? data.fuse() : base.fuse(),
                    label, base.fuseMethod() != null ? base.fuseMethod()
                    : fuseMethod(e.getClass()));
        }
        if (base.kind() == Kind.NONE && type.is(BlastWarningData.TAG)) {
            return new Probe(e instanceof Projectile ? Kind.PROJECTILE : Kind.CHARGE,
                    4, 0, label(path), fuseMethod(e.getClass()));
        }
        return base;
    }

    /** Kind, radius and fuse by class and naming alone. */
    private static Probe classProbe(Entity e, String path) {
        if (e instanceof mio_icif_Entity_IC_TNT_Primed) {
            return new Probe(Kind.SI_TNT, 8, 4, "ITNT", null);
        }
        if (e instanceof mio_icif_Entity_Nuke_Primed) {
            return new Probe(Kind.SI_NUKE, 40, 30, "NUKE", null);
        }
        if (e instanceof mio_icif_sticky_dynamite_entity) {
            return new Probe(Kind.SI_STICKY, 2, 2.5f, "STICKY", null);
        }
        if (e instanceof mio_icif_dynamite_entity) {
            return new Probe(Kind.SI_DYNAMITE, 3, 2.5f, "DYNAMITE", null);
        }
        if (e instanceof PrimedTnt) {
            // Subclasses of PrimedTnt are named from their registry path, so modded TNT is told
            // apart from the vanilla block.
            return new Probe(Kind.TNT, 4, 4, e.getClass() == PrimedTnt.class ? "TNT" : label(path), null);
        }
        if (e instanceof MinecartTNT) {
            return new Probe(Kind.TNT_CART, 4, 4, "TNT-CART", null);
        }
        if (e instanceof Creeper) {
            return new Probe(Kind.CREEPER, 3, 1.5f, "CREEPER", null);
        }
        if (e instanceof mio_icif_rocket_entity) {
            return new Probe(Kind.PROJECTILE, 5, 0, "ROCKET", null);
        }
        // The bare Projectile check below catches any named projectile, so these vanilla ones are
        // matched first for their own radius and label.
        if (e instanceof LargeFireball) return new Probe(Kind.PROJECTILE, 2, 0, "FIREBALL", null);
        if (e instanceof WitherSkull) return new Probe(Kind.PROJECTILE, 2, 0, "WITHER", null);
        if (e instanceof DragonFireball) return new Probe(Kind.PROJECTILE, 3, 0, "ACID", null);

        // Vanilla entities whose names merely contain a token here are still
        // not threats.
        if (e instanceof FireworkRocketEntity || e instanceof LivingEntity
                || e instanceof ItemEntity || e instanceof FallingBlockEntity
                || e instanceof ExperienceOrb || e instanceof Display) {
            return Probe.NONE;
        }
        if (!explosiveName(path)) return Probe.NONE;
        if (e instanceof Projectile) {
            return new Probe(Kind.PROJECTILE, 3, 0, label(path), null);
        }
        // Large warheads get radius 24, which is above the 11.2 threshold and so are picked up by
        // the far pass; ordinary charges at 4 are not.
        boolean big = path.contains("nuke") || path.contains("nuclear") || path.contains("warhead");
        return new Probe(Kind.CHARGE, big ? 24 : 4, 0, label(path), fuseMethod(e.getClass()));
    }

    // ===========================================================
    // Per-tick reads (cheap, live values)
    // ===========================================================

    private static @Nullable SensorTracker.Blast read(Entity e, Probe p, LocalPlayer player) {
        return switch (p.kind()) {
            case NONE -> null;
            case SI_TNT -> timed(e, p, ((mio_icif_Entity_IC_TNT_Primed) e).getFuse());
            case SI_NUKE -> timed(e, p, ((mio_icif_Entity_Nuke_Primed) e).getFuse());
            case SI_DYNAMITE -> timed(e, p, ((mio_icif_dynamite_entity) e).getFuse());
            case SI_STICKY -> {
                // Remote-detonated: visible, never a clock.
                boolean remote = ((mio_icif_sticky_dynamite_entity) e).isRemote();
                yield remote
                        ? new SensorTracker.Blast(e, -1, p.radius(), p.label(), 0)
                        : timed(e, p, ((mio_icif_sticky_dynamite_entity) e).getFuse());
            }
            case TNT -> timed(e, p, ((PrimedTnt) e).getFuse());
            // Checks the type again, because a data or tag entry could map a non-cart to this
            // kind; an unprimed cart reports nothing.
            case TNT_CART -> e instanceof MinecartTNT c && c.isPrimed()
                    ? timed(e, p, c.getFuse()) : null;
            case CREEPER -> {
                Creeper c = (Creeper) e;
                float swell = c.getSwelling(1f);
                // A tiny swell threshold keeps a creeper that has only just begun to swell, or is
                // deflating to zero, from flashing on the list.
                if (swell <= 0.02f) yield null;
                // Creeper remaining time: at swell 0.5, (1 - 0.5) * 30 / 20 = 0.75 seconds.
                float left = (1f - swell) * 30f / 20f; // swell goes 0 -> 1 over 30 ticks
                // A powered creeper doubles its radius and gets a "+" on its label; the label can
                // then reach ten characters, one more than the clip limit.
                yield new SensorTracker.Blast(e, left,
                        c.isPowered() ? p.radius() * 2 : p.radius(),
                        c.isPowered() ? p.label() + "+" : p.label(), p.fuse());
            }
            case PROJECTILE -> approach(e, p, player);
            case CHARGE -> charge(e, p);
        };
    }

    /**
     * Timed report. The bar's full span is the larger of the probe's fuse
     * and the longest fuse seen for this entity.
     */
    private static SensorTracker.Blast timed(Entity e, Probe p, int fuseTicks) {
        // The first read seeds the baseline with the current fuse; later reads keep the maximum,
        // so a fuse that is reset upward widens the bar instead of overflowing it.
        int first = FIRST_FUSE.containsKey(e.getId()) ? FIRST_FUSE.get(e.getId()) : fuseTicks;
        FIRST_FUSE.put(e.getId(), Math.max(first, fuseTicks));
        // The full span is in seconds: for a probe fuse of 4 and a first read of 100 ticks, full
        // is max(4, 5.0) = 5 seconds.
        float full = Math.max(p.fuse(), Math.max(first, fuseTicks) / 20f);
        // A negative fuse is clamped to 0 seconds, so an overdue charge shows as zero rather than
        // as an untimed report, which uses -1.
        return new SensorTracker.Blast(e, Math.max(0, fuseTicks) / 20f, p.radius(), p.label(), full);
    }

    /** Projectile heading for the player: closest approach along its velocity. */
    private static @Nullable SensorTracker.Blast approach(Entity e, Probe p, LocalPlayer player) {
        Vec3 v = e.getDeltaMovement();
        double speed2 = v.lengthSqr();
        // Squared speed, so 0.0025 is 0.05 blocks per tick, which at 20 ticks per second is about
        // 1 m/s.
        if (speed2 < 0.0025) return null; // slower than ~1 m/s: not an incoming threat
        Vec3 rel = player.getBoundingBox().getCenter().subtract(e.position());
        // Time of closest approach in ticks: projecting the offset to the player onto the velocity
        // and dividing by speed squared gives t with rel - v*t at its shortest, assuming a
        // straight line at constant speed.
        double t = rel.dot(v) / speed2;
        // Zero or negative t means the projectile is moving away or already past; beyond
        // PROJECTILE_TICKS (3 seconds) it is too far out to warn about.
        if (t <= 0 || t > PROJECTILE_TICKS) return null;
        double miss = rel.subtract(v.scale(t)).length();
        // A miss distance within the blast radius plus 1.5 blocks still counts as a hit, so near
        // misses still warn.
        if (miss > p.radius() + 1.5) return null;
        // Seconds to impact are t / 20, and the bar's full span is a fixed 2 seconds.
        return new SensorTracker.Blast(e, (float) (t / 20), p.radius(), p.label(), 2f);
    }

    private static SensorTracker.Blast charge(Entity e, Probe p) {
        Method m = p.fuseMethod();
        if (m != null) {
            try {
                Object v = m.invoke(e);
                // A negative or non-numeric result from the accessor is treated as no readable
                // fuse and falls through.
                if (v instanceof Number n && n.intValue() >= 0) {
                    return timed(e, p, n.intValue());
                }
            } catch (ReflectiveOperationException | RuntimeException ex) {
                // method failed; stop calling it for this type
                PROBES.put(e.getType(), new Probe(p.kind(), p.radius(), p.fuse(), p.label(), null));
            }
        }
        if (p.fuse() > 0) {
            // No readable fuse: count the fixed fuse down from the entity's age.
            return new SensorTracker.Blast(e, Math.max(0, p.fuse() - e.tickCount / 20f), p.radius(), p.label(), p.fuse());
        }
        // -1 seconds with a span of 0 marks an untimed threat, which sorts after all timed ones
        // and by distance instead.
        return new SensorTracker.Blast(e, -1, p.radius(), p.label(), 0);
    }

    // ===========================================================
    // Reflection / naming helpers
    // ===========================================================

    /**
     * First public fuse accessor on a class with an integral return type;
     * accessors returning anything else are skipped.
     */
    static @Nullable Method fuseMethod(Class<?> c) {
        for (String name : FUSE_METHODS) {
            try {
                Method m = c.getMethod(name);
                Class<?> r = m.getReturnType();
                // Only int, short, long or boxed Integer returns are accepted; a boolean or object
                // getter of the same name is skipped.
                if (r != Integer.TYPE && r != Short.TYPE && r != Long.TYPE && r != Integer.class) continue;
                try {
                    m.setAccessible(true);
                } catch (RuntimeException ignored) {
                    // the public method may still be callable without it
                }
                return m;
            } catch (NoSuchMethodException | SecurityException ignored) {
                // next
            }
        }
        return null;
    }

    /**
     * Whether an entity path names an explosive: the leading words match
     * anywhere, the rest only as a whole segment split at '_', '.', '/' or '-'.
     */
    static boolean explosiveName(String path) {
        // Splitting at '-' and '/' as well means an empty path gives one empty part, which matches
        // no word.
        String[] parts = path.split("[_./-]");
        for (int i = 0; i < WORDS.length; i++) {
            String w = WORDS[i];
            // the first WHOLE_WORD_FROM words match anywhere; the rest only
            // as their own segment
            if (i < WHOLE_WORD_FROM && path.contains(w)) return true;
            for (String part : parts) {
                if (part.equals(w)) return true;
            }
        }
        return false;
    }

    /** "heavy_grenade_projectile" -> "HEAVY-GRE". */
    static String label(String path) {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("[_./-]")) {
            // Generic filler segments are dropped; if every segment is filler, the whole path is
            // used so the label is never empty for a non-empty path.
            if (part.isEmpty() || part.equals("entity") || part.equals("primed") || part.equals("projectile") || part.equals("item")) continue;
            if (!b.isEmpty()) b.append('-');
            b.append(part);
        }
        return clip(b.isEmpty() ? path : b.toString());
    }

    /** Uppercase, cut to nine characters. */
    private static String clip(String s) {
        String u = s.toUpperCase(Locale.ROOT);
        // Nine characters keeps labels to a fixed width; for example "heavy-grenade" becomes
        // "HEAVY-GRE".
        return u.length() > 9 ? u.substring(0, 9) : u;
    }
}
