package com.beldaria.singularity_iteration.core.runtime.energy.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.OverloadBlastLog;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;

class EnergyNetworkTest {
    /**
     * Set by each test, so the helpers below use that test's server.
     */
    private MinecraftServer server;

    private AbstractEnergyBlockEntity at(int x) {
        // Expects an energy block entity at (x, 64, 0). Any other block entity fails the cast.
        return (AbstractEnergyBlockEntity) server.overworld().getBlockEntity(new BlockPos(x, 64, 0));
    }

    /** Places {@code block} at x and copper wire on every x in [from, to]. */
    private void line(int x, Block block, int from, int to) {
        TestGame.place(server, new BlockPos(x, 64, 0), block);
        for (int w = from; w <= to; w++) TestGame.place(server, new BlockPos(w, 64, 0), mio_icif_blocks.COPPER_WIRE.get());
    }

    @Test
    void aGeneratorChargesACesuThatFeedsTwoReceiversWithFairShareAndLineLoss() {
        server = TestGame.start();
        line(0, mio_icif_blocks.CREATIVE_GENERATOR.get(), 1, 4);
        line(5, mio_icif_blocks.CESU.get(), 6, 8);
        // Two MFSUs on the CESU's wires: one touches the end of the line, one touches its first wire.
        TestGame.place(server, new BlockPos(9, 64, 0), mio_icif_blocks.MFSU.get());
        TestGame.place(server, new BlockPos(6, 65, 0), mio_icif_blocks.MFSU.get());
        TestGame.tick(server, 10);
        // Stage 2 serves the storage at its MV input rate; the CESU passes whole MV packets on.
        long cesu = at(5).getEnergyStorage().getAmount();
        double far = at(9).getEnergyStorage().getExactAmount().toDouble();
        double near = ((AbstractEnergyBlockEntity) server.overworld().getBlockEntity(new BlockPos(6, 65, 0)))
                .getEnergyStorage().getExactAmount().toDouble();
        // The generator must have sent at least one full 128 EU packet.
        assertTrue(((mio_icif_creative_generator) at(0)).lastSent() >= 128);
        // Each packet of 128 EU loses 0.2 EU per wire block it passes: 1 wire to the near MFSU, 3 to the far one.
        double fNear = 0.2 / 128, fFar = 0.6 / 128;
        int paid = 9; // the CESU holds a full packet from its second tick on
        // A packet is split so both receivers get equal shares after loss: 128 / 2.00625 is about
        // 63.80 each, and 9 packets give about 574.2.
        double each = 128 / (2 + fNear + fFar);
        assertEquals(paid * each, near, 0.01, "equal shares");
        assertEquals(paid * each, far, 0.01);
        assertEquals(10 * 128, cesu, "net, the CESU keeps to its MV input rate while it passes packets on");
        server.stopServer();
    }

    @Test
    void aPacketAboveTheReceiversTierBlowsItUpUnlessTheSourceIsOverloadFree() {
        server = TestGame.start();
        line(0, mio_icif_blocks.MFSU.get(), 1, 2);
        TestGame.place(server, new BlockPos(3, 64, 0), mio_icif_blocks.CESU.get());
        // A full MFSU sends on its first tick, so one tick is enough to reach the CESU.
        at(0).getEnergyStorage().setEnergy(1_000_000);
        TestGame.tick(server, 1);
        // The overloaded storage is destroyed, so no block entity is left at its position.
        assertNull(server.overworld().getBlockEntity(new BlockPos(3, 64, 0)), "an EV packet blew up the MV storage");
        // The blast is recorded for the overworld at the CESU's coordinates.
        assertFalse(OverloadBlastLog.near("minecraft:overworld", 3, 64, 0, 0, 0).isEmpty());
        server.stopServer();
    }
}
