package com.beldaria.singularity_iteration.common.armory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

class WingmanOrdersTest {
    @Test
    void aPlayerWithoutAnEntanglementRelayIsNoCommanderAndHisMoveOrderIsRefused() {
        MinecraftServer server = TestGame.start();
        ServerPlayer owner = TestGame.join(server, "Pilot");
        mio_icif_armory armory = ArmoryTestSupport.armory(owner, new BlockPos(0, 64, 0), 1_000_000L);
        ArmoryTestSupport.fillSet(armory, 0, ItemStack.EMPTY);
        WingmanService.deploy(owner, armory, 0, WingmanMode.ESCORT);
        WingmanEntity w = WingmanService.of(owner).get(0);

        assertFalse(WingmanCommands.commander(owner));
        PacketDistributor.sendToServer(new WingmanCommandPackets.Command(WingmanCommands.A_MOVE, w.getUUID(), (byte) 0,
                10.0, 64.0, 10.0, -1));
        TestGame.tick(server, 5);
        assertEquals(WingmanOrder.NONE, w.order(), "no order without command");
        server.stopServer();
    }
}
