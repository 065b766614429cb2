/*
 * Checks that sticky dynamite thrown at a wall sticks to it and stays put, then explodes at the
 * end of its fuse. The explosion must break the wall and hurt a player standing nearby. The server
 * is started with a fresh player before each test and stopped after it.
 */
package com.beldaria.singularity_iteration.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.entity.dynamite.mio_icif_sticky_dynamite_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class StickyDynamiteTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        server = TestGame.start();
        player = TestGame.join(server, "Blaster");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void itSticksToTheWallItHitsAndBlowsAfterItsFuse() {
        BlockPos wall = new BlockPos(4, 64, 0);
        TestGame.place(server, wall, Blocks.STONE);
        player.setPos(1.5, 64, 3.5);
        // The dynamite spawns 2.5 blocks from the face of the stone at x = 4, inside the wall
        // block's height. At 0.6 blocks a tick eastward, it reaches the wall in about five ticks,
        // inside the first ten.
        var dynamite = new mio_icif_sticky_dynamite_entity(server.overworld(), 1.5, 64.9, 0.5, player, false);
        dynamite.setDeltaMovement(0.6, 0, 0);
        server.overworld().addFreshEntity(dynamite);

        TestGame.tick(server, 10);
        assertTrue(dynamite.isStuck(), "stuck on the wall");
        Vec3 stuckAt = dynamite.position();
        // After 40 ticks in all, the dynamite has not moved, has not been removed and has left the
        // stone whole.
        TestGame.tick(server, 30);
        assertEquals(stuckAt, dynamite.position(), "it hangs where it stuck");
        assertFalse(dynamite.isRemoved());
        assertEquals(Blocks.STONE, server.overworld().getBlockState(wall).getBlock());

        // Ten more ticks bring the total to 50.
        TestGame.tick(server, 10);
        assertTrue(dynamite.isRemoved(), "blown after its 50-tick fuse");
        assertTrue(server.overworld().getBlockState(wall).isAir(), "the wall went with it");
        // The player stands about four blocks from the wall and starts at full health of 20.
        assertTrue(player.getHealth() < 20F, "the player nearby was hurt: " + player.getHealth());
    }
}
