/*
 * Checks the passive effects of worn frame cores on a single player. A graviton chestplate repairs
 * health only while it is below a fifth of the maximum, paying GRAVITON_HEAL_EU per repair, and
 * pins armour and knockback resistance to 1. A propulsion chestplate swapped in repairs every 10
 * ticks, halves knockback, adds capacity and drives the jetpack hooks. A solar helmet then charges
 * that chestplate at day and night rates. Removing the chestplate must take all of its attribute
 * modifiers with it.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class FrameCoresTest {
    /**
     * Installs the core, then sets the energy on the fresh stack.
     */
    private static ItemStack piece(Item item, FrameCore core, long eu) {
        ItemStack stack = new ItemStack(item);
        FrameCores.install(stack, core);
        ((AbstractElectricArmor) item).setEnergy(stack, eu);
        return stack;
    }

    @Test
    void wornCoresGuardHealChargeAndLiftWhilePoweredAndLetGoWhenTakenOff() {
        ServerPlayer player = TestGame.join(TestGame.start(), "Wearer");
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), FrameCore.GRAVITON, 1_000_000));
        // Re-read from the slot so the energy asserts use the worn stack.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        player.setHealth(2f);
        TestGame.tick(player.server, 3);
        // With a player's 20 maximum health, a fifth is 4: health goes 2 to 3 to 4, and at 4 it is
        // no longer below the limit, so the third tick does not repair.
        assertEquals(4f, player.getHealth(), "graviton repair runs below a fifth of health only");
        // Two repairs were charged, matching the two health points gained.
        assertEquals(1_000_000 - 2 * FrameCores.GRAVITON_HEAL_EU, SuitModules.energy(chest));
        assertEquals(1.0, player.getAttribute(Attributes.ARMOR).getValue());
        assertEquals(1.0, player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue(), "anchored");
        assertEquals(1.0, player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE).getValue());

        // the propulsion core: half knockback, a repair every 10 ticks, 90M more room, a stronger jetpack without ceiling
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get(), FrameCore.PROPULSION, 1_000_000));
        chest = player.getItemBySlot(EquipmentSlot.CHEST);
        TestGame.tick(player.server, 20);
        // Health 4 to 6 over 20 ticks is two repairs at one every 10 ticks.
        assertEquals(6f, player.getHealth());
        assertEquals(0.5, player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue());
        assertEquals(0.0, player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE).getValue());
        // The base quantum chestplate capacity is 10,000,000 here, with PROPULSION_CAPACITY added
        // by the core.
        assertEquals(10_000_000 + FrameCores.PROPULSION_CAPACITY, mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().getMaxEnergy(chest));
        assertEquals(FrameCores.PROPULSION_THRUST, JetpackFlightController.THRUST_SCALE.applyAsDouble(chest));
        assertTrue(JetpackFlightController.NO_CEILING.test(chest));

        // a solar helmet under the open sky by day charges the other worn armour within its transfer limit
        player.setHealth(player.getMaxHealth());
        // The solar helmet itself starts empty; the energy it makes is expected on the chestplate.
        PlayerActions.wear(player, piece(mio_icif_items_armors.ARMOR_NANO_HELMET.get(), FrameCore.SOLAR_ARRAY_1, 0));
        player.serverLevel().setDayTime(1000);
        long before = SuitModules.energy(chest);
        TestGame.tick(player.server, 5);
        // Day time 1000 gives solarDay EU a tick: five ticks add 5 × solarDay to the chestplate.
        assertEquals(before + 5 * FrameCore.SOLAR_ARRAY_1.solarDay(), SuitModules.energy(chest));
        player.serverLevel().setDayTime(13000);
        TestGame.tick(player.server, 5);
        // At 13000 the night rate applies, added on top of the day total.
        assertEquals(before + 5 * FrameCore.SOLAR_ARRAY_1.solarDay() + 5 * FrameCore.SOLAR_ARRAY_1.solarNight(), SuitModules.energy(chest));

        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // One tick lets the removal be noticed before the attributes are checked.
        TestGame.tick(player.server, 1);
        assertEquals(0.0, player.getAttribute(Attributes.ARMOR).getValue(), "the modifiers go with the piece");
        assertEquals(0.0, player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue());
        assertFalse(FrameCores.anchored(player));
    }
}
