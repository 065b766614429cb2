/*
 * Checks registration of quantum actions keyed by unit id: namespace and null checks, last write
 * wins for the spec, and re-registering keeps the unit's first position while an all() result
 * taken earlier keeps the old spec.
 */
package com.beldaria.singularity_iteration.core.api.suit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class SuitQuantumActionsTest {

    @Test
    void registerValidatesAndKeepsFirstPosition() {
        ResourceLocation a = ResourceLocation.fromNamespaceAndPath("t_qa", "a");
        ResourceLocation b = ResourceLocation.fromNamespaceAndPath("t_qa", "b");
        SuitActionSpec spec = SuitActionSpec.single(10, 20);
        SuitActionBehavior fire = (p, s, aim) -> true;
        // withDefaultNamespace yields the minecraft namespace, refused like an empty one.
        assertThrows(IllegalArgumentException.class,
                () -> SuitQuantumActions.register(ResourceLocation.withDefaultNamespace("a"), spec, fire));
        assertThrows(IllegalArgumentException.class,
                () -> SuitQuantumActions.register(ResourceLocation.fromNamespaceAndPath("", "a"), spec, fire));
        // Null spec or null behavior fails with NullPointerException, and the failed calls leave
        // no entry for the id.
        assertThrows(NullPointerException.class, () -> SuitQuantumActions.register(a, null, fire));
        assertThrows(NullPointerException.class, () -> SuitQuantumActions.register(a, spec, null));
        assertNull(SuitQuantumActions.get("t_qa:a"));

        SuitQuantumActions.register(a, spec, fire);
        SuitQuantumActions.register(b, spec, fire);
        // Taken before a is re-registered, so the later check can show this collection still holds
        // the first spec.
        Collection<SuitQuantumActions.Entry> before = SuitQuantumActions.all();
        SuitActionSpec held = SuitActionSpec.sustained(5, 1, 0);
        SuitQuantumActions.register(a, held, fire);
        assertSame(held, SuitQuantumActions.get("t_qa:a").spec(), "last write wins");
        assertEquals(List.of(a, b), SuitQuantumActions.all().stream().map(SuitQuantumActions.Entry::unit)
                .filter(u -> u.getNamespace().equals("t_qa")).toList(), "re-registering keeps the first position");
        assertSame(spec, before.stream().filter(e -> e.unit().equals(a)).findFirst().orElseThrow().spec(),
                "all() is a snapshot");
        assertFalse(SuitQuantumActions.isEmpty());
    }
}
