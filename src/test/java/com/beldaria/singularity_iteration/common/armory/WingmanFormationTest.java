package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class WingmanFormationTest {
    @Test
    void aWingmanWithNothingToFightJoinsItsOwnerAndLandsBesideHimWhenAllIsQuiet() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        for (int x = 10; x <= 30; x++) {
            for (int z = -10; z <= 10; z++) TestGame.place(server, new BlockPos(x, 63, z), Blocks.STONE);
        }
        owner.setPos(20.5, 64, 0.5);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);

        TestGame.tick(server, 400);
        assertTrue(w.distanceToSqr(owner) < 12 * 12, "the wingman keeps station by its owner");
        assertTrue(w.landed(), "it landed once all was quiet");
        server.stopServer();
    }
}
