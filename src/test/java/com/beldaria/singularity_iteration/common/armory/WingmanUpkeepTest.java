/*
 * Tests the upkeep a deployed wingman costs: who pays it, and what happens when no one can. In one
 * test the armory holds barely more than the launch cost, so upkeep soon fails and the wingman
 * flies home and hands its pieces back. In the other, the worn chestplate pays first and the
 * armory covers what the suit cannot.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class WingmanUpkeepTest {
    @Test
    void anUnpaidWingmanFliesHomeAndHandsItsPiecesBackToTheArmory() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        BlockPos pos = new BlockPos(0, 64, 0);
        // The armory holds the launch cost from mio_icif_armory.cost plus 10 EU, so almost nothing
        // is left for upkeep after the launch.
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, pos, mio_icif_armory.cost(2, 3.0, true) + 10);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        assertTrue(armory.piece(0, ArmoryPiece.HEAD).isEmpty());

        // At 20 ticks per second, LOW_POWER_LIMIT plus 30 seconds gives the wingman time to run
        // short, fly home and return its pieces.
        TestGame.tick(server, 20 * (WingmanEntity.LOW_POWER_LIMIT + 30));
        assertTrue(WingmanService.of(owner).isEmpty(), "the wingman went home");
        assertFalse(armory.piece(0, ArmoryPiece.HEAD).isEmpty(), "the helmet is back in the rig");
        assertFalse(armory.piece(0, ArmoryPiece.CHEST).isEmpty(), "the chestplate is back in the rig");
        server.stopServer();
    }

    @Test
    void upkeepIsPaidFromTheWornSuitFirstAndTheRestFromTheArmory() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        // Only a helmet and a chestplate charged with 200 EU are stored, so the suit's energy
        // starts at one known amount.
        armory.store(0, ArmoryPiece.HEAD, new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get());
        ((AbstractElectricArmor) chest.getItem()).setEnergy(chest, 200L);
        armory.store(0, ArmoryPiece.CHEST, chest);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);
        long rig = armory.storedEnergy();
        ItemStack worn = w.getItemBySlot(EquipmentSlot.CHEST);
        AbstractElectricArmor suit = (AbstractElectricArmor) worn.getItem();

        while (suit.getEnergy(worn) == 200L) TestGame.tick(server, 1);
        // The first payment takes exactly UPKEEP_EU from the 200 EU.
        assertEquals(200L - WingmanEntity.UPKEEP_EU, suit.getEnergy(worn), "the first second is paid by the suit");
        assertEquals(rig, armory.storedEnergy(), "the Armory pays nothing while the suit can");
        TestGame.tick(server, 20);
        assertEquals(0L, suit.getEnergy(worn));
        // At the next payment the suit gives what it has left, 200 - UPKEEP_EU, and the armory
        // pays the rest. The expected UPKEEP_EU - 40 therefore assumes the suit held 40 EU at that
        // point.
        assertEquals(rig - (WingmanEntity.UPKEEP_EU - 40L), armory.storedEnergy(), "the Armory pays what the suit could not");
        server.stopServer();
    }
}
