/*
 * Checks how a reactor chamber reacts when it is placed with no core beside it. It is tested
 * twice: once at the edge of the loaded area and once well inside it. At the edge, one neighbour
 * cannot be read, so the chamber stays and links to nothing. Inside, every neighbour is readable,
 * so the chamber is removed.
 */
package com.beldaria.singularity_iteration.common.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

class ChamberTopologyTest {
    @Test
    void aChamberBesideAnUnloadedChunkWaitsInsteadOfBreaking() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        // Chunks -10..10 stay loaded around spawn; x = -161 lies in chunk -11, which is not.
        BlockPos edge = new BlockPos(-160, 64, 0);
        TestGame.place(server, edge, mio_icif_blocks.REACTOR_CHAMBER.get());
        // The test expects -1 here when a neighbour's chunk is not loaded, in place of a core
        // count.
        assertEquals(-1, ChamberTopology.nearbyCores(level, edge));
        assertTrue(level.getBlockState(edge).is(mio_icif_blocks.REACTOR_CHAMBER.get()), "its west neighbour may be a core");
        assertNull(((mio_icif_reactor_chamber) level.getBlockEntity(edge)).getConnectedReactor());

        // x = -150 and both of its x-neighbours (-151 and -149) fall in chunk -10, which is inside
        // the loaded range.
        BlockPos inside = new BlockPos(-150, 64, 0);
        TestGame.place(server, inside, mio_icif_blocks.REACTOR_CHAMBER.get());
        assertTrue(level.getBlockState(inside).isAir(), "no core and every neighbour loaded");
        server.stopServer();
    }
}
