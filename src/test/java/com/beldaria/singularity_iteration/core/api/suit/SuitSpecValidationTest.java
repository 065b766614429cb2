/*
 * Checks the constructor rules of the suit value types: module specs, burst specs, module traits
 * and action specs, each tried at and just past its bounds. The spec helper defined here is also
 * used by SuitModuleRegistryTest, so its fixed colour, flag and item arguments apply there too.
 */
package com.beldaria.singularity_iteration.core.api.suit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;

class SuitSpecValidationTest {

    static final ResourceLocation ITEM = ResourceLocation.fromNamespaceAndPath("t_spec", "item");

    /**
     * Wraps the six-argument constructor so callers supply only id, slots and drain.
     */
    static SuitModuleSpec spec(ResourceLocation id, Set<EquipmentSlot> slots, long drain) {
        return new SuitModuleSpec(id, slots, drain, 0xFFFFFF, false, ITEM);
    }

    @Test
    void moduleSpecAcceptsOnlyArmorSlotsAndCopiesThem() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mymod", "arm/boost");
        // Slot sets must be non-null, non-empty and contain only armor slots; MAINHAND and BODY
        // both make the constructor throw.
        assertThrows(IllegalArgumentException.class, () -> spec(id, Set.of(), 1));
        assertThrows(IllegalArgumentException.class, () -> spec(id, null, 1));
        assertThrows(IllegalArgumentException.class, () -> spec(id, Set.of(EquipmentSlot.HEAD, EquipmentSlot.MAINHAND), 1));
        assertThrows(IllegalArgumentException.class, () -> spec(id, Set.of(EquipmentSlot.BODY), 1));
        // A negative drain fails while 0 is accepted, and a null id fails with
        // NullPointerException rather than IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> spec(id, Set.of(EquipmentSlot.HEAD), -1));
        assertThrows(NullPointerException.class, () -> spec(null, Set.of(EquipmentSlot.HEAD), 0));

        // A mutable EnumSet, so adding FEET after construction shows the spec keeps its own copy;
        // its slots() view also refuses additions.
        Set<EquipmentSlot> slots = EnumSet.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS);
        SuitModuleSpec s = spec(id, slots, 0);
        slots.add(EquipmentSlot.FEET);
        assertFalse(s.fits(EquipmentSlot.FEET), "later changes to the caller's set must not leak in");
        assertTrue(s.fits(EquipmentSlot.LEGS));
        assertThrows(UnsupportedOperationException.class, () -> s.slots().add(EquipmentSlot.HEAD));

        // Derived keys for mymod:arm/boost: key is the plain id, featureKey prefixes fcs_ and
        // turns ':' and '/' into '_', and nameKey prefixes module. and turns both into '.'.
        assertEquals("mymod:arm/boost", s.key());
        assertEquals("fcs_mymod_arm_boost", s.featureKey());
        assertEquals("module.mymod.arm.boost", s.nameKey());
    }

    @Test
    void costAndTraitRangesAreInclusive() {
        // Upper bounds are inclusive: 100 and 200 pass in the first two fields while 101 and 201
        // fail, and each of the three numeric fields rejects -1.
        new SuitBurstSpec(100, 200, 0, true);
        assertThrows(IllegalArgumentException.class, () -> new SuitBurstSpec(101, 0, 0, false));
        assertThrows(IllegalArgumentException.class, () -> new SuitBurstSpec(-1, 0, 0, false));
        assertThrows(IllegalArgumentException.class, () -> new SuitBurstSpec(0, 201, 0, false));
        assertThrows(IllegalArgumentException.class, () -> new SuitBurstSpec(0, -1, 0, false));
        assertThrows(IllegalArgumentException.class, () -> new SuitBurstSpec(0, 0, -1, false));

        // Trait level must lie in 1..6 inclusive and the class set must not be empty; a null burst
        // is accepted.
        new SuitModuleTraits(6, Set.of(SuitClass.NANO), null);
        assertThrows(IllegalArgumentException.class, () -> new SuitModuleTraits(0, Set.of(SuitClass.NANO), null));
        assertThrows(IllegalArgumentException.class, () -> new SuitModuleTraits(7, Set.of(SuitClass.NANO), null));
        assertThrows(IllegalArgumentException.class, () -> new SuitModuleTraits(1, Set.of(), null));
        // shared allows both classes and carries no burst, while nano allows only NANO.
        SuitModuleTraits shared = SuitModuleTraits.shared(2);
        assertTrue(shared.allows(SuitClass.NANO) && shared.allows(SuitClass.QUANTUM));
        assertNull(shared.burst());
        assertFalse(SuitModuleTraits.nano(1, null).allows(SuitClass.QUANTUM));

        // The first action field accepts 0..100 and the second must not be negative; sustained
        // checks its middle argument against 100 too.
        SuitActionSpec.single(100, 0);
        assertThrows(IllegalArgumentException.class, () -> SuitActionSpec.single(101, 0));
        assertThrows(IllegalArgumentException.class, () -> SuitActionSpec.single(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> SuitActionSpec.single(5, -1));
        assertThrows(IllegalArgumentException.class, () -> SuitActionSpec.sustained(5, 101, 0));
        // A non-sustained spec with a non-zero last field is refused.
        assertThrows(IllegalArgumentException.class, () -> new SuitActionSpec(10, 20, false, 5));
        // sustained(a, b, c) maps to constructor order (a, c, true, b) and single(a, b) to (a, b,
        // false, 0).
        assertEquals(new SuitActionSpec(10, 40, true, 2), SuitActionSpec.sustained(10, 2, 40));
        assertEquals(new SuitActionSpec(7, 30, false, 0), SuitActionSpec.single(7, 30));
    }
}
