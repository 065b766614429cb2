/*
 * Exercises the process-wide suit module registry: registration checks on namespace and on the
 * pairing of burst traits with a burst behavior, how omitted arguments are stored, re-registration
 * order, and the active-state query. The registry keeps its entries across tests, so each test
 * uses its own namespace and looks up or filters only its own ids. The query test swaps a private
 * static field and puts the saved value back in finally, so later tests see the original query.
 */
package com.beldaria.singularity_iteration.core.api.suit;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;

class SuitModuleRegistryTest {

    /**
     * Builds a spec that fits only the HEAD slot with drain 1 through SuitSpecValidationTest's
     * helper, so tests here vary only the id.
     */
    static SuitModuleSpec spec(String ns, String path) {
        return SuitSpecValidationTest.spec(ResourceLocation.fromNamespaceAndPath(ns, path), Set.of(EquipmentSlot.HEAD), 1);
    }

    @Test
    void registerChecksNamespaceAndBurstPairing() {
        SuitBurstBehavior fire = (p, s, a) -> true;
        // Nano traits carrying a burst spec; the register calls below expect a burst behavior
        // exactly when the traits carry a burst spec, and refuse a behavior without one.
        SuitModuleTraits burstTraits = SuitModuleTraits.nano(2, new SuitBurstSpec(10, 10, 5, false));
        // The minecraft namespace and an empty namespace are both refused, even through the
        // two-argument overload.
        assertThrows(IllegalArgumentException.class, () -> SuitModuleRegistry.register(spec("minecraft", "x"), null));
        assertThrows(IllegalArgumentException.class, () -> SuitModuleRegistry.register(spec("", "x"), null));
        assertThrows(IllegalArgumentException.class,
                () -> SuitModuleRegistry.register(spec("t_reg", "b1"), null, burstTraits, null));
        assertThrows(IllegalArgumentException.class,
                () -> SuitModuleRegistry.register(spec("t_reg", "b2"), null, SuitModuleTraits.shared(1), fire));
        // Null traits through the four-argument overload fail with NullPointerException rather
        // than IllegalArgumentException, and the message names the parameter.
        NullPointerException npe = assertThrows(NullPointerException.class,
                () -> SuitModuleRegistry.register(spec("t_reg", "b3"), null, null, null));
        assertEquals("traits", npe.getMessage());
        // Rejected registrations leave nothing stored under their ids.
        assertNull(SuitModuleRegistry.get("t_reg:b1"));
        assertNull(SuitModuleRegistry.get("t_reg:b2"));

        SuitModuleRegistry.register(spec("t_reg", "burst"), null, burstTraits, fire);
        SuitModuleRegistry.Entry e = SuitModuleRegistry.get(ResourceLocation.fromNamespaceAndPath("t_reg", "burst"));
        assertSame(fire, e.burst());
        assertSame(SuitModuleBehavior.NONE, e.behavior(), "null behavior is stored as NONE");

        SuitModuleRegistry.register(spec("t_reg", "plain"), SuitModuleBehavior.NONE);
        SuitModuleRegistry.Entry plain = SuitModuleRegistry.get("t_reg:plain");
        // The two-argument overload defaults traits to QUANTUM_ONLY and leaves burst null.
        assertSame(SuitModuleTraits.QUANTUM_ONLY, plain.traits());
        assertNull(plain.burst());
        assertFalse(SuitModuleRegistry.isEmpty());
    }

    @Test
    void reRegisterOverwritesInPlace() {
        // Registering a, then b, then a again checks that the second write for a replaces its
        // behavior without moving it behind b.
        SuitModuleRegistry.register(spec("t_ord", "a"), null);
        SuitModuleRegistry.register(spec("t_ord", "b"), null);
        SuitModuleBehavior second = (p, s) -> { };
        SuitModuleRegistry.register(spec("t_ord", "a"), second);
        List<String> order = new ArrayList<>();
        for (SuitModuleRegistry.Entry e : SuitModuleRegistry.all()) {
            if (e.spec().id().getNamespace().equals("t_ord")) order.add(e.spec().id().getPath());
        }
        // all() iterates in first-registration order; entries from other tests are filtered out by
        // namespace.
        assertEquals(List.of("a", "b"), order);
        assertSame(second, SuitModuleRegistry.get("t_ord:a").behavior());
        // The collection returned by all() rejects mutation.
        assertThrows(UnsupportedOperationException.class, () -> SuitModuleRegistry.all().clear());
    }

    @Test
    void isActiveAsksTheQueryOnlyForRegisteredUnits() throws Exception {
        // Reads the private static query field by reflection so the original can be restored after
        // setQuery replaces it.
        Field f = SuitModuleRegistry.class.getDeclaredField("query");
        f.setAccessible(true);
        Object saved = f.get(null);
        List<SuitModuleSpec> asked = new ArrayList<>();
        try {
            SuitModuleSpec s = spec("t_q", "on");
            SuitModuleRegistry.register(s, null);
            assertFalse(SuitModuleRegistry.isActive(null, s.id()), "default query says inactive");
            // The replacement records each spec it is asked about and answers true, because
            // List.add returns true.
            SuitModuleRegistry.setQuery((p, sp) -> asked.add(sp));
            assertTrue(SuitModuleRegistry.isActive(null, s.id()));
            // An unregistered id reads inactive without the query being called, so asked ends up
            // holding only the one registered spec.
            assertFalse(SuitModuleRegistry.isActive(null, ResourceLocation.fromNamespaceAndPath("t_q", "off")));
            assertEquals(List.of(s), asked);
        } finally {
            f.set(null, saved);
        }
    }
}
