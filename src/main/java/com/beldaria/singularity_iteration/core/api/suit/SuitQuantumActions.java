package com.beldaria.singularity_iteration.core.api.suit;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The hotkey-driven actions a quantum-class suit carries, keyed by unit id.
 */
public final class SuitQuantumActions {

    private SuitQuantumActions() {
    }

    /**
     * One action entry: the unit, its cost shape and what it does.
     */
    public record Entry(ResourceLocation unit, SuitActionSpec spec, SuitActionBehavior behavior) {
    }

    /** The declared entries, keyed by unit id. */
    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Declare a quantum-class action and its cost shape. Last write wins. The id needs an addon
     * namespace ({@code minecraft} is rejected).
     */
    public static void register(ResourceLocation unit, SuitActionSpec spec, SuitActionBehavior behavior) {
        // Same namespace rule as the other registries.
        if (unit.getNamespace().isEmpty() || "minecraft".equals(unit.getNamespace())) {
            throw new IllegalArgumentException("an action unit id needs the addon namespace: " + unit);
        }
        Objects.requireNonNull(spec, "spec");
        Objects.requireNonNull(behavior, "behavior");
        // A re-registration replaces the entry but keeps its original position in all().
        ENTRIES.put(unit.toString(), new Entry(unit, spec, behavior));
    }

    /** The declared action for a key, or {@code null} when none is registered. */
    public static @Nullable Entry get(String key) {
        // The key must be the "namespace:path" form of the unit id.
        return ENTRIES.get(key);
    }

    /** Every declared action, in registration order. */
    public static Collection<Entry> all() {
        // Snapshot taken under the map's lock. Later registrations do not show up in the returned
        // list.
        synchronized (ENTRIES) {
            return List.copyOf(ENTRIES.values());
        }
    }

    public static boolean isEmpty() {
        return ENTRIES.isEmpty();
    }

}
