/*
 * Covers the module lattice on suit pieces and how worn units run. The first test checks which
 * units install() refuses: a non-suit item, a quantum-only unit on nano, a helmet unit on a
 * chestplate, a full lattice, and a tier that is not higher. It also checks how densify() raises
 * capacity. The second test checks isActive() and tier() on a worn piece against its charge and
 * switched-off features. It also checks the per-tick drain of a Mk.II unit and the extra capacity
 * a micro capacitor adds.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.nano.NanoConfig;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class SuitModulesTest {
    private static UnitRef unit(SuitModuleType type) {
        return UnitRef.of(type);
    }

    @Test
    void installRefusesOtherSuitsSlotsFullLatticesAndNoHigherTierAndDensifiersRaiseTheRoomTwice() {
        TestGame.start();
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get());
        assertFalse(SuitModules.install(new ItemStack(Items.DIAMOND), unit(SuitModuleType.EMP_EMITTER), 1), "no suit piece");
        assertFalse(SuitModules.install(chest, unit(SuitModuleType.DEFLECTOR), 1), "quantum only");
        assertFalse(SuitModules.install(chest, unit(SuitModuleType.HOLOMAP), 1), "a helmet unit");
        assertTrue(SuitModules.install(chest, unit(SuitModuleType.EMP_EMITTER), 1));
        assertTrue(SuitModules.install(chest, unit(SuitModuleType.OPTICAL_CAMO), 1));
        // Emitter plus camo use all six points of an undensified chestplate, so any further new
        // unit is refused until a densifier adds room.
        assertEquals(6, SuitModules.latticeUsed(chest));
        assertFalse(SuitModules.install(chest, unit(SuitModuleType.KINETIC_MESH), 1), "6 of 6 points taken");
        // Installing the same unit again at its current tier is refused even though it takes no
        // new points.
        assertFalse(SuitModules.install(chest, unit(SuitModuleType.EMP_EMITTER), 1), "already at tier 1");
        // A tier upgrade replaces the existing entry, so it fits while the lattice is full.
        assertTrue(SuitModules.install(chest, unit(SuitModuleType.EMP_EMITTER), 2), "a higher tier takes no more points");
        assertFalse(SuitModules.install(chest, unit(SuitModuleType.EMP_EMITTER), 3), "no tier 3");
        // The asserts show capacity going 6, then 8, then 10 across the two densify calls, so
        // after the first one the kinetic mesh fits.
        assertTrue(SuitModules.densify(chest));
        assertTrue(SuitModules.install(chest, unit(SuitModuleType.KINETIC_MESH), 1));
        assertTrue(SuitModules.densify(chest));
        // A third densify fails and leaves capacity at 10.
        assertFalse(SuitModules.densify(chest), "two levels at most");
        assertEquals(10, SuitModules.latticeCapacity(chest));
        assertFalse(SuitModules.densify(new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get())), "nano pieces only");
        // installed() gives no set order, so the ids are sorted before comparing; the upgraded
        // emitter appears once.
        assertEquals(List.of("emp_emitter", "kinetic_mesh", "optical_camo"),
                SuitModules.installed(chest).ids().stream().sorted().toList());
    }

    @Test
    void aWornUnitRunsWhileSwitchedOnAndPoweredGeneratorsRunEmptyAndTheCapacitorAddsRoom() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Wearer");
        ItemStack legs = new ItemStack(mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get());
        SuitModules.install(legs, unit(SuitModuleType.MYOFIBER), 2);
        SuitModules.install(legs, unit(SuitModuleType.KINETIC_GENERATOR), 1);
        PlayerActions.wear(player, legs);
        // The stack is read back from the slot, so the later setEnergy, tick drain and component
        // change all act on the worn piece.
        legs = player.getItemBySlot(EquipmentSlot.LEGS);
        // With zero EU, a unit that drains energy counts as inactive.
        assertFalse(SuitModules.isActive(player, SuitModuleType.MYOFIBER), "no charge");
        // The kinetic generator has no drain, so it counts as active even on an empty piece.
        assertTrue(SuitModules.isActive(player, SuitModuleType.KINETIC_GENERATOR), "a generator drains nothing");
        mio_icif_items_armors.ARMOR_NANO_LEGGINGS.get().setEnergy(legs, 1_000);
        assertTrue(SuitModules.isActive(player, SuitModuleType.MYOFIBER));
        assertEquals(2, SuitModules.tier(player, SuitModuleType.MYOFIBER));
        TestGame.tick(player.server, 10);
        // the Mk.II myofiber drains 4 EU a tick times the Mk.II factor
        assertEquals(1_000 - 10 * (long) Math.ceil(4 * NanoConfig.mk2DrainFactor()), SuitModules.energy(legs));
        // A unit's feature key in ARMOR_FEATURES_OFF turns it off even though the piece still has
        // charge.
        legs.set(CoreDataComponents.ARMOR_FEATURES_OFF.get(), List.of(SuitModuleType.MYOFIBER.featureKey()));
        assertFalse(SuitModules.isActive(player, SuitModuleType.MYOFIBER), "switched off on the piece");

        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get());
        // The base capacity is taken before the capacitor goes in, so the assert sees exactly
        // capacitorBonus added.
        long room = mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get().getMaxEnergy(chest);
        SuitModules.install(chest, unit(SuitModuleType.MICRO_CAPACITOR), 1);
        assertEquals(room + NanoConfig.capacitorBonus(), mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get().getMaxEnergy(chest));
    }
}
