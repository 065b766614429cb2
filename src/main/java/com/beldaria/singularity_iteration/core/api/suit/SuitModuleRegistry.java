package com.beldaria.singularity_iteration.core.api.suit;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Central registry of routable units.
 *
 * <p>An addon declares units here at startup. {@link #isEmpty()} lets callers keep a fast path
 * when no units exist.
 */
public final class SuitModuleRegistry {

    private SuitModuleRegistry() {
    }

    /**
     * A registered unit: its spec, behavior, traits and optional burst behavior.
     */
    public record Entry(SuitModuleSpec spec, SuitModuleBehavior behavior, SuitModuleTraits traits,
                        @Nullable SuitBurstBehavior burst) {

        /** A quantum-only unit with no burst. */
        public Entry(SuitModuleSpec spec, SuitModuleBehavior behavior) {
            // Same defaults as the two-argument register: one lattice point, quantum only, no
            // burst.
            this(spec, behavior, SuitModuleTraits.QUANTUM_ONLY, null);
        }

        /** Present on a burstable unit only. */
        @Override
        public @Nullable SuitBurstBehavior burst() {
            return burst;
        }
    }

    /**
     * The side that answers whether a unit is active for a player.
     */
    public interface Query {

        /** Whether this unit is active for this player right now. */
        boolean active(Player player, SuitModuleSpec spec);
    }

    /** Default answers "not active": nothing has wired itself up. */
    private static volatile Query query = (player, spec) -> false;

    /**
     * Declare a unit. Registering the same id again overwrites. Registers a quantum-only unit with
     * no burst; see {@link #register(SuitModuleSpec, SuitModuleBehavior, SuitModuleTraits, SuitBurstBehavior)}.
     */
    public static void register(SuitModuleSpec spec, SuitModuleBehavior behavior) {
        register(spec, behavior, SuitModuleTraits.QUANTUM_ONLY, null);
    }

    /** Declare a unit with its traits and optional burst behavior. A null behavior means {@link SuitModuleBehavior#NONE}. */
    public static void register(SuitModuleSpec spec, SuitModuleBehavior behavior,
                                SuitModuleTraits traits, @Nullable SuitBurstBehavior burst) {
        // The id needs an addon namespace; the minecraft namespace is rejected.
        if (spec.id().getNamespace().isEmpty() || "minecraft".equals(spec.id().getNamespace())) {
            throw new IllegalArgumentException(
                    "a unit id needs the addon namespace: " + spec.id());
        }
        // Checked before traits.burst() is read below, so null traits fail with the name "traits".
        Objects.requireNonNull(traits, "traits");
        // A burstable unit carries both the burst spec and the burst behavior, or neither.
        if ((traits.burst() == null) != (burst == null)) {
            throw new IllegalArgumentException(
                    "a burst unit needs both the burst spec and the burst behavior: " + spec.id());
        }
        // Overwrites any entry with the same key. The LinkedHashMap keeps the first registration's
        // position, so all() order is unchanged by re-registering.
        ENTRIES.put(spec.key(), new Entry(spec,
                behavior == null ? SuitModuleBehavior.NONE : behavior, traits, burst));
    }

    /** Every declared unit, keyed by {@link SuitModuleSpec#key()}. */
    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * The key must be the "namespace:path" string from SuitModuleSpec.key().
     */
    public static @Nullable Entry get(String key) {
        return ENTRIES.get(key);
    }

    public static @Nullable Entry get(ResourceLocation id) {
        return ENTRIES.get(id.toString());
    }

    /** Every declared unit, in registration order. */
    public static Collection<Entry> all() {
        // Copying under the map's own lock keeps the iteration consistent with concurrent
        // registers. The result is an unmodifiable snapshot.
        synchronized (ENTRIES) {
            return List.copyOf(ENTRIES.values());
        }
    }

    public static boolean isEmpty() {
        return ENTRIES.isEmpty();
    }

    /** Whether the unit is registered and the wired query reports it active. */
    public static boolean isActive(Player player, ResourceLocation id) {
        Entry e = get(id);
        // An unregistered id is reported inactive without consulting the query.
        return e != null && query.active(player, e.spec());
    }

    /** Wire the query that answers whether a unit is active. */
    public static void setQuery(Query implementation) {
        query = implementation;
    }
}
