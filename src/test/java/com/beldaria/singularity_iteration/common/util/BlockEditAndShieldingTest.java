/*
 * Exercises BlockEditPermission and RadiationShielding on a live test server. The first test
 * checks breaks in turn against a cancelling BreakEvent listener, against the spawn protection
 * radius and against spectator mode. The second writes a pack tagging stone as strong shielding
 * and dirt as weak, then measures transmission along a ten-block line as walls are placed.
 */
package com.beldaria.singularity_iteration.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

class BlockEditAndShieldingTest {

    /**
     * Asks whether the player may break the block at pos, passing its current state, the UP face
     * and an empty hand.
     */
    private static boolean canBreak(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        return BlockEditPermission.canBreak(player, level, pos, level.getBlockState(pos), Direction.UP, ItemStack.EMPTY);
    }

    @Test
    void editsAreRefusedToSpectatorsUnderSpawnProtectionAndWhenAListenerCancels() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        BlockPos plain = new BlockPos(40, 64, 40);
        BlockPos guarded = new BlockPos(60, 64, 40);
        TestGame.place(server, plain, Blocks.STONE);
        TestGame.place(server, guarded, Blocks.STONE);
        // The listener cancels breaks only at guarded, so plain stays breakable.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, e -> {
            if (e.getPos().equals(guarded)) e.setCanceled(true);
        });

        assertTrue(canBreak(player, plain), "a plain edit");
        // canEdit with a null state still passes at guarded, while canBreak there is refused by
        // the listener.
        assertTrue(BlockEditPermission.canEdit(player, player.serverLevel(), guarded, null, ItemStack.EMPTY));
        assertFalse(canBreak(player, guarded), "a listener cancels the break");

        // The test expects (3, 64, -5) to fall inside a 16-block spawn protection and (40, 64, 40)
        // to fall outside it.
        server.spawnProtectionRadius = 16;
        assertFalse(canBreak(player, new BlockPos(3, 64, -5)), "within the spawn protection");
        assertTrue(canBreak(player, plain), "outside it");

        // Spectator mode is refused even at plain, where every earlier check passed.
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(canBreak(player, plain), "a spectator");
        server.stopServer();
    }

    @Test
    void aStrongShieldingWallLetsLessThroughThanAWeakOne(@TempDir Path pack) throws Exception {
        Path tags = pack.resolve("data/mio_icif/tags/block");
        Files.createDirectories(tags);
        Files.writeString(tags.resolve("radiation_shielding.json"), "{\"values\": [\"minecraft:stone\"]}");
        Files.writeString(tags.resolve("radiation_shielding_weak.json"), "{\"values\": [\"minecraft:dirt\"]}");
        MinecraftServer server = TestGame.start(pack);
        ServerLevel level = server.overworld();
        // Source and target are block centres ten blocks apart along x at y 64.5, so the line
        // passes through blocks (5, 64, 0) and (6, 64, 0).
        Vec3 source = new Vec3(0.5, 64.5, 0.5);
        Vec3 target = new Vec3(10.5, 64.5, 0.5);
        assertEquals(1.0, RadiationShielding.transmission(level, source, target, null), 1e-9, "clear air");

        TestGame.place(server, new BlockPos(5, 64, 0), Blocks.DIRT);
        double weak = RadiationShielding.transmission(level, source, target, null);
        TestGame.place(server, new BlockPos(5, 64, 0), Blocks.STONE);
        double strong = RadiationShielding.transmission(level, source, target, null);
        // One weak block lets through 0.5 and one strong block 0.1.
        assertEquals(0.5, weak, 1e-9);
        assertEquals(0.1, strong, 1e-9);
        assertTrue(strong < weak);
        TestGame.place(server, new BlockPos(6, 64, 0), Blocks.STONE);
        // A second strong block must give exactly 0, not the 0.01 that two factors of 0.1 would
        // make.
        assertEquals(0, RadiationShielding.transmission(level, source, target, null), "two strong blocks block the path");
        server.stopServer();
    }
}
