package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class WingmanUpkeepTest {
    @Test
    void anUnpaidWingmanFliesHomeAndHandsItsPiecesBackToTheArmory() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        BlockPos pos = new BlockPos(0, 64, 0);
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, pos, mio_icif_armory.cost(2, 3.0, true) + 10);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        assertTrue(armory.piece(0, ArmoryPiece.HEAD).isEmpty());

        TestGame.tick(server, 20 * (WingmanEntity.LOW_POWER_LIMIT + 30));
        assertTrue(WingmanService.of(owner).isEmpty(), "the wingman went home");
        assertFalse(armory.piece(0, ArmoryPiece.HEAD).isEmpty(), "the helmet is back in the rig");
        assertFalse(armory.piece(0, ArmoryPiece.CHEST).isEmpty(), "the chestplate is back in the rig");
        server.stopServer();
    }
}
