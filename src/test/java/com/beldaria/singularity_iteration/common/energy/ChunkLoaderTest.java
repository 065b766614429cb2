/*
 * Checks how the chunk loader shares chunks between loaders. The server's chunk state is read
 * through a 5×5 grid count around each loader. Loaders are tested against the owner's chunk
 * budget, the owner's absence, a global switch and power. Config values are edited mid-test to act
 * like an admin reload, and every value the tests change is restored after each test.
 */
package com.beldaria.singularity_iteration.common.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

class ChunkLoaderTest {
    /** Far from spawn, so only a player nearby or a loader keeps these chunks loaded. */
    private static final BlockPos A = new BlockPos(4000, 64, 0), B = new BlockPos(4400, 64, 0);
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer owner;

    /** An admin edits the config file; the game reloads it. */
    private static <T> void edit(ModConfigSpec.ConfigValue<T> value, T to) {
        value.set(to);
        value.save();
    }

    /**
     * Counts the loaded chunks in the 5×5 grid around pos's chunk, stepping 16 blocks per chunk,
     * so the result runs 0 to 25. A count of 25 is one loader's full square.
     */
    private int loadedAround(BlockPos pos) {
        int n = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (level.isLoaded(pos.offset(dx * 16, 0, dz * 16))) n++;
            }
        }
        return n;
    }

    /**
     * Each test calls this first, so the fields are set before any helper uses them.
     */
    private void start() {
        server = TestGame.start();
        level = server.overworld();
        owner = TestGame.join(server, "Owner");
    }

    /** The owner places a loader at pos and stays one tick, then walks home. */
    private void placeLoader(BlockPos pos) {
        PlayerActions.place(owner, pos, mio_icif_blocks.CHUNK_LOADER.get(), 0);
        // The owner stays at the spot for one tick. Once the owner walks home, only the loader
        // keeps the far chunks loaded.
        TestGame.tick(server, 1);
        owner.setPos(0.5, 64, 0.5);
    }

    /**
     * Stops the server and puts back each config value the tests change. Only EU_PER_CHUNK is
     * saved as well as set here.
     */
    @AfterEach
    void stopAndRestoreTheConfig() {
        server.stopServer();
        Singularity_Iteration_Config.CHUNK_LOADERS_ENABLED.set(true);
        Singularity_Iteration_Config.MAX_CHUNKS_PER_PLAYER.set(0);
        Singularity_Iteration_Config.OFFLINE_MINUTES.set(-1);
        edit(Singularity_Iteration_Config.EU_PER_CHUNK, 1.0);
    }

    @Test
    void keepsItsChunksLoadedWithinTheOwnersBudgetParksOverItAndWakesWhenTheLimitIsRaised() {
        start();
        // Zero EU per chunk takes power out of the test, so only the chunk budget decides.
        edit(Singularity_Iteration_Config.EU_PER_CHUNK, 0.0);
        edit(Singularity_Iteration_Config.MAX_CHUNKS_PER_PLAYER, 4);
        placeLoader(A);
        placeLoader(B);
        // One more tick lets the policy weigh both loaders against the limit of 4.
        TestGame.tick(server, 1);
        // A takes the whole budget, leaving B with no chunks and parked with reason LIMIT.
        assertEquals(4, loadedAround(A), "the owner's budget of 4 chunks");
        assertTrue(level.shouldTickBlocksAt(A));
        assertFalse(level.isLoaded(B), "nothing left for the second loader");
        assertEquals(List.of(ChunkLoaderPolicy.Reason.LIMIT), ChunkLoaderPolicy.parked(server).stream().map(ChunkLoaderPolicy.Parked::reason).toList());

        // After the limit is raised to 40, the test expects B to hold its full 25 chunks and A the
        // remaining 40 − 25 = 15.
        edit(Singularity_Iteration_Config.MAX_CHUNKS_PER_PLAYER, 40);
        TestGame.tick(server, 1);
        assertTrue(ChunkLoaderPolicy.parked(server).isEmpty());
        assertEquals(25, loadedAround(B), "woken, it takes the most one loader may hold");
        assertEquals(15, loadedAround(A), "the rest of the budget");
    }

    @Test
    void parksWhenTheOwnerIsGoneTooLongOrLoadersAreSwitchedOffAndWakesOnLoginAndSwitchOn() {
        start();
        edit(Singularity_Iteration_Config.EU_PER_CHUNK, 0.0);
        // With OFFLINE_MINUTES at 0, the loader parks once its owner has gone from the player
        // list.
        edit(Singularity_Iteration_Config.OFFLINE_MINUTES, 0);
        placeLoader(A);
        assertEquals(25, loadedAround(A));
        server.getPlayerList().remove(owner);
        // Within two ticks of the owner leaving, all 25 chunks around A are released.
        TestGame.tick(server, 2);
        assertEquals(0, loadedAround(A), "parked while the owner is away");

        // A new ServerPlayer with the owner's UUID stands for the owner logging back in. The
        // chunks return during placeNewPlayer itself, with no tick in between.
        ServerPlayer back = new ServerPlayer(server, level, "Owner");
        back.setUUID(owner.getUUID());
        server.getPlayerList().placeNewPlayer(back);
        assertEquals(25, loadedAround(A), "woken by the owner's login");

        // Switching loaders off releases the chunks on the next tick. Switching them back on
        // restores the chunks without a tick.
        edit(Singularity_Iteration_Config.CHUNK_LOADERS_ENABLED, false);
        TestGame.tick(server, 1);
        assertEquals(0, loadedAround(A));
        edit(Singularity_Iteration_Config.CHUNK_LOADERS_ENABLED, true);
        assertEquals(25, loadedAround(A));
    }

    @Test
    void aLoaderPaysEuPerChunkAndHoldsNoneWithoutPower() {
        start();
        // With the default 1 EU per chunk and nothing feeding it, the loader at A holds no chunks.
        placeLoader(A);
        TestGame.tick(server, 1);
        assertEquals(0, loadedAround(A), "no power, no chunks");
        // A creative generator on a wire powers the next loader: 25 chunks at 1 EU each a tick.
        PlayerActions.place(owner, B.offset(-2, 0, 0), mio_icif_blocks.CREATIVE_GENERATOR.get(), 0);
        PlayerActions.place(owner, B.offset(-1, 0, 0), mio_icif_blocks.COPPER_WIRE.get(), 0);
        PlayerActions.place(owner, B, mio_icif_blocks.CHUNK_LOADER.get(), 0);
        // The owner stays near B for two ticks, then walks home. After 20 more ticks, the 25
        // chunks around B are held by the powered loader alone.
        TestGame.tick(server, 2);
        owner.setPos(0.5, 64, 0.5);
        TestGame.tick(server, 20);
        assertEquals(25, loadedAround(B));
    }
}
