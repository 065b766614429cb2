/*
 * Tests the per-player token buckets in PacketRateLimit. TACTICAL_SCAN lets two requests through
 * and then refuses, and a different bucket is unaffected. One token comes back after 40 server
 * ticks. A player removed from the player list and rejoined under the same UUID starts with a full
 * bucket again.
 */
package com.beldaria.singularity_iteration.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

class PacketRateLimitTest {
    @Test
    void aBurstPassesThenRefusesRefillsWithTicksAndLogoutClearsIt() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Flooder");
        PacketRateLimit.Bucket scan = PacketRateLimit.TACTICAL_SCAN; // burst 2, one back every 40 ticks
        assertTrue(PacketRateLimit.allow(player, scan));
        assertTrue(PacketRateLimit.allow(player, scan));
        assertFalse(PacketRateLimit.allow(player, scan));
        assertTrue(PacketRateLimit.allow(player, PacketRateLimit.NANO_BURST), "buckets are per channel");

        // After 40 ticks exactly one token is back: the first request passes and the next is
        // refused.
        for (int i = 0; i < 40; i++) server.tickServer();
        assertTrue(PacketRateLimit.allow(player, scan), "one token back after 40 ticks");
        assertFalse(PacketRateLimit.allow(player, scan));

        // A new ServerPlayer with the same UUID stands in for a rejoin; two passes in a row show
        // the full burst of 2 restored rather than the emptied bucket.
        server.getPlayerList().remove(player); // the host posts PlayerLoggedOutEvent
        ServerPlayer again = new ServerPlayer(server, server.overworld(), "Flooder");
        again.setUUID(player.getUUID());
        server.getPlayerList().placeNewPlayer(again);
        assertTrue(PacketRateLimit.allow(again, scan), "a rejoining player starts with a full bucket");
        assertTrue(PacketRateLimit.allow(again, scan));
        server.stopServer();
    }
}
