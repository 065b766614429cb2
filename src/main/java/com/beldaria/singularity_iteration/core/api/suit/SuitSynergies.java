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
 * Synergies between two units, registered by id; whether one is active is answered by a wired
 * {@link Query}.
 */
public final class SuitSynergies {

    private SuitSynergies() {
    }

    /**
     * A synergy between {@link #unitA} and {@link #unitB}, identified by {@link #id}.
     */
    public record Entry(ResourceLocation id, String unitA, String unitB) {

        /** The lang key for the synergy's display name. */
        public String nameKey() {
            // For example, id mymod:arm/boost gives synergy.mymod.arm.boost.
            return "synergy." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
    }

    /** The side that answers whether a synergy is active. */
    public interface Query {
        /** Whether the synergy with this key is active for this player right now. */
        boolean active(Player player, String key);
    }

    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Until setQuery runs, every synergy reads inactive.
     */
    private static volatile Query query = (player, key) -> false;

    /** Declare a synergy between two different units. Last write wins. */
    public static void register(ResourceLocation id, String unitA, String unitB) {
        if (id.getNamespace().isEmpty() || "minecraft".equals(id.getNamespace())) {
            throw new IllegalArgumentException("a synergy id needs the addon namespace: " + id);
        }
        // unitA must be non-empty and differ from unitB. The pair is stored in the order given.
        if (unitA == null || unitB == null || unitA.isEmpty() || unitA.equals(unitB)) {
            throw new IllegalArgumentException("a synergy needs two different units: "
                    + unitA + ", " + unitB);
        }
        // Keyed by the synergy id, not by its units, so two ids may name the same pair.
        ENTRIES.put(id.toString(), new Entry(id, unitA, unitB));
    }

    public static @Nullable Entry get(String key) {
        return ENTRIES.get(key);
    }

    public static Collection<Entry> all() {
        synchronized (ENTRIES) {
            return List.copyOf(ENTRIES.values());
        }
    }

    /** Whether the synergy with this id is active, as the wired query answers it. */
    public static boolean active(Player player, ResourceLocation id) {
        // The id is passed through as its string form. This does not check whether the synergy is
        // registered.
        return query.active(player, id.toString());
    }

    /** Wire the query that answers whether a synergy is active. */
    public static void setQuery(Query implementation) {
        query = Objects.requireNonNull(implementation);
    }
}
