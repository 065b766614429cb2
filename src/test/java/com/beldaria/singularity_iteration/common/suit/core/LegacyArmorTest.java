/*
 * Checks that legacy shell items in a player's inventory are converted within one server tick. A
 * core-bearing shell becomes the matching quantum piece, with its frame core and its
 * BATTERY_ENERGY amount carried over. A unit-only shell becomes that unit's item. The server is
 * stopped at the end.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class LegacyArmorTest {
    @Test
    void legacyShellsInAnInventoryTurnIntoTheirPieceWithItsCoreAndEnergyOrIntoTheUnit() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Veteran");
        ItemStack chest = new ItemStack(mio_icif_items_armors.LEGACY_SHELLS.get("quantum_chestplate_graviton").get());
        // The legacy shell keeps its charge in the BATTERY_ENERGY component; after conversion it
        // must read back through the armour's getEnergy.
        chest.set(CoreDataComponents.BATTERY_ENERGY.get(), new BatteryEnergy(12_345L));
        player.getInventory().setItem(3, chest);
        player.getInventory().setItem(4, new ItemStack(mio_icif_items_armors.LEGACY_SHELLS.get("solar_skin").get()));
        // A single tick is enough for the conversion to happen.
        TestGame.tick(server, 1);

        ItemStack converted = player.getInventory().getItem(3);
        // The converted stack is printed in the failure message to show what the slot holds.
        assertTrue(converted.is(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get()), "became " + converted);
        assertEquals(FrameCore.GRAVITON, FrameCores.core(converted));
        assertEquals(12_345L, ((AbstractElectricArmor) converted.getItem()).getEnergy(converted), "its energy carried across");
        // The solar_skin shell carries no armour piece, so it turns into the SOLAR_SKIN unit item.
        assertTrue(player.getInventory().getItem(4).is(SuitRegistry.unitItem(SuitModuleType.SOLAR_SKIN)));
        server.stopServer();
    }
}
