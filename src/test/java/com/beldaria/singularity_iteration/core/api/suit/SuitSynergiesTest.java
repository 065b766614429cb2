/*
 * Checks synergy registration, which names two units by id string, and the active check, which
 * defers entirely to a pluggable query. Like the other suit registries its state is shared across
 * tests, so ids use the t_syn namespace and the query test restores the private query field in
 * finally.
 */
package com.beldaria.singularity_iteration.core.api.suit;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class SuitSynergiesTest {

    static ResourceLocation rl(String ns, String path) {
        return ResourceLocation.fromNamespaceAndPath(ns, path);
    }

    @Test
    void registerNeedsAddonNamespaceAndTwoDifferentUnits() {
        // The minecraft namespace and an empty one are refused.
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("minecraft", "s"), "a", "b"));
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("", "s"), "a", "b"));
        // Both units must be non-null, non-empty and different from each other.
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("t_syn", "s"), "a", "a"));
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("t_syn", "s"), "", "b"));
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("t_syn", "s"), null, "b"));
        assertThrows(IllegalArgumentException.class, () -> SuitSynergies.register(rl("t_syn", "s"), "a", null));
        assertNull(SuitSynergies.get("t_syn:s"));

        // m:b is given before m:a, so a sorted pair would show up as a changed unitA.
        SuitSynergies.register(rl("t_syn", "arm/boost"), "m:b", "m:a");
        SuitSynergies.register(rl("t_syn", "twin"), "m:b", "m:a");
        SuitSynergies.Entry e = SuitSynergies.get("t_syn:arm/boost");
        assertEquals("m:b", e.unitA(), "pair kept in the order given");
        assertEquals("m:a", e.unitB());
        assertNotNull(SuitSynergies.get("t_syn:twin"), "two ids may name the same pair");
        // nameKey prefixes synergy. and turns ':' and '/' into '.', so arm/boost becomes
        // arm.boost.
        assertEquals("synergy.t_syn.arm.boost", e.nameKey());
        // Re-registering twin with a new pair replaces the stored entry.
        SuitSynergies.register(rl("t_syn", "twin"), "m:c", "m:d");
        assertEquals("m:c", SuitSynergies.get("t_syn:twin").unitA(), "last write wins");
    }

    @Test
    void activePassesTheIdStringToTheQuery() throws Exception {
        // Saves the private static query by reflection so it can be restored after setQuery.
        Field f = SuitSynergies.class.getDeclaredField("query");
        f.setAccessible(true);
        Object saved = f.get(null);
        List<String> asked = new ArrayList<>();
        try {
            assertFalse(SuitSynergies.active(null, rl("t_syn", "q")), "inactive until a query is wired");
            // A null query is refused with NullPointerException.
            assertThrows(NullPointerException.class, () -> SuitSynergies.setQuery(null));
            SuitSynergies.setQuery((p, key) -> asked.add(key));
            // Unlike SuitModuleRegistry.isActive, the query is consulted even for an id that was
            // never registered, and it receives the id in namespace:path string form.
            assertTrue(SuitSynergies.active(null, rl("t_syn", "unregistered")));
            assertEquals(List.of("t_syn:unregistered"), asked);
        } finally {
            f.set(null, saved);
        }
    }
}
