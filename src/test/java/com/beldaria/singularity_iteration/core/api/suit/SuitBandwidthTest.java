/*
 * Tests SuitBandwidth's cost table and its swappable view. Costs are registered per id and must
 * lie in 0..16; an id in the minecraft namespace or the empty namespace is rejected. Costs are
 * looked up by the id string, with 0 for unknown ids, and the last write wins. load and budget go
 * through a View held in the private static field view. The second test reads that field by
 * reflection and restores it in finally, so later tests see the original.
 */
package com.beldaria.singularity_iteration.core.api.suit;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

class SuitBandwidthTest {

    @Test
    void costsAreBoundedAndKeyedByIdString() {
        ResourceLocation a = ResourceLocation.fromNamespaceAndPath("t_bw", "a");
        ResourceLocation b = ResourceLocation.fromNamespaceAndPath("t_bw", "b");
        SuitBandwidth.register(a, 0);
        SuitBandwidth.register(b, 16);
        // -1 and 17 are each rejected, leaving a at its earlier cost of 0.
        assertThrows(IllegalArgumentException.class, () -> SuitBandwidth.register(a, -1));
        assertThrows(IllegalArgumentException.class, () -> SuitBandwidth.register(a, 17));
        assertThrows(IllegalArgumentException.class,
                () -> SuitBandwidth.register(ResourceLocation.withDefaultNamespace("c"), 1));
        assertThrows(IllegalArgumentException.class,
                () -> SuitBandwidth.register(ResourceLocation.fromNamespaceAndPath("", "c"), 1));
        // The rejected minecraft:c was never stored, so it reads 0 like any unknown id.
        assertEquals(0, SuitBandwidth.cost("minecraft:c"));
        assertEquals(16, SuitBandwidth.cost("t_bw:b"));
        assertEquals(0, SuitBandwidth.cost("t_bw:a"), "a rejected write leaves the old cost");
        SuitBandwidth.register(a, 5);
        assertEquals(5, SuitBandwidth.cost("t_bw:a"), "last write wins");
        assertEquals(0, SuitBandwidth.cost("t_bw:none"));
    }

    @Test
    void loadAndBudgetComeFromTheWiredView() throws Exception {
        Field f = SuitBandwidth.class.getDeclaredField("view");
        f.setAccessible(true);
        Object saved = f.get(null);
        try {
            // the unwired defaults, unless an earlier test started the mod and the quantum suit's bootstrap wired its view
            if (saved.getClass().getEnclosingClass() == SuitBandwidth.class) {
                assertEquals(0, SuitBandwidth.load(null));
                assertEquals(20, SuitBandwidth.budget(null));
            }
            // setView refuses null with a NullPointerException. The replacement view ignores its
            // argument, so a null player reads back 7 and 9.
            assertThrows(NullPointerException.class, () -> SuitBandwidth.setView(null));
            SuitBandwidth.setView(new SuitBandwidth.View() {
                @Override public int load(Player player) { return 7; }
                @Override public int budget(Player player) { return 9; }
            });
            assertEquals(7, SuitBandwidth.load(null));
            assertEquals(9, SuitBandwidth.budget(null));
        } finally {
            f.set(null, saved);
        }
    }
}
