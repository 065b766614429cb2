/*
 * Takes one armory through a full deployment cycle: a paid launch, refusals while the rig is busy,
 * a cap of four wingmen per owner, a recall of all, and a refusal for an empty set. Each deploy
 * call returns a message component, and the outcome is read from the translation key at the start
 * of its string.
 */
package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

class WingmanDeployTest {
    @Test
    void anArmoryWithASetAndEnergyDeploysAWingmanWearingItAndRefusesAnEmptySetABusyRigAndAFifth() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        // Sets 0 to 4 are filled; set 5 is never filled and later serves as the empty set.
        for (int set = 0; set < 5; set++) ArmoryTestSupport.fillSet(armory, set, ItemStack.EMPTY);

        long before = armory.storedEnergy();
        String deployed = WingmanService.deploy(owner, armory, 0, WingmanMode.OFFENSIVE).getString();
        assertTrue(deployed.startsWith("message.mio_icif.wingman.deployed"), deployed);
        assertTrue(armory.storedEnergy() < before, "the launch is paid");
        assertTrue(armory.piece(0, ArmoryPiece.HEAD).isEmpty(), "the set left the rig");
        List<WingmanEntity> out = WingmanService.of(owner);
        assertEquals(1, out.size());
        assertTrue(out.get(0).getItemBySlot(EquipmentSlot.HEAD).is(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));

        // Right after a launch the armory is busy, so both set 1 and the unfilled set 5 get the
        // busy message.
        assertTrue(WingmanService.deploy(owner, armory, 1, WingmanMode.OFFENSIVE).getString().startsWith("message.mio_icif.armory.busy"));
        assertTrue(WingmanService.deploy(owner, armory, 5, WingmanMode.OFFENSIVE).getString().startsWith("message.mio_icif.armory.busy"));
        for (int set = 1; set < 4; set++) {
            // Waiting HATCH_TICKS + 1 ticks before each launch lets the hatch cycle finish and
            // frees the rig; three more launches bring the count to four.
            TestGame.tick(server, mio_icif_armory.HATCH_TICKS + 1);
            WingmanService.deploy(owner, armory, set, WingmanMode.ESCORT);
        }
        TestGame.tick(server, mio_icif_armory.HATCH_TICKS + 1);
        assertEquals(4, WingmanService.of(owner).size());
        // Set 4 is still filled and the rig is free, so this refusal comes from the per-owner
        // limit.
        assertTrue(WingmanService.deploy(owner, armory, 4, WingmanMode.ESCORT).getString().startsWith("message.mio_icif.wingman.limit"));
        // A unit index of -1 recalls every wingman.
        WingmanService.recall(owner, -1);
        // Ticks one at a time until no wingman remains and the armory is no longer busy, with a
        // cap of 1200 ticks.
        for (int i = 0; i < 1200 && (!WingmanService.of(owner).isEmpty() || armory.isBusy()); i++) TestGame.tick(server, 1);
        assertTrue(WingmanService.of(owner).isEmpty(), "all came home");
        // Set 5 was never filled, so once the rig is free the deploy reports no armor instead of
        // busy.
        String empty = WingmanService.deploy(owner, armory, 5, WingmanMode.ESCORT).getString();
        assertTrue(empty.startsWith("message.mio_icif.wingman.no_armor"), empty);
        server.stopServer();
    }
}
