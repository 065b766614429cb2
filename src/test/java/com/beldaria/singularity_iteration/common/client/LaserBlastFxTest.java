/*
 * Exercises the client-side laser blast effect. Each blast started with a strength above zero is
 * listed. While young, it throws five electric sparks per client tick, and its shock wave shakes
 * the camera pitch. At most six blasts are kept, with the oldest dropped. sparksNextTick counts
 * the sparks of one tick, and shakenPitch posts a zero camera-angle event and reads the pitch back
 * after the handlers have run.
 */
package com.beldaria.singularity_iteration.common.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

class LaserBlastFxTest {
    /** Sparks the blasts throw in one client tick: five for each blast still listed and young. */
    private static long sparksNextTick(MinecraftServer server) {
        var particles = Minecraft.getInstance().level.particles();
        // Clearing first means only particles spawned during this one tick are counted.
        particles.clear();
        TestGame.tick(server, 1);
        return particles.stream().filter(p -> p == ParticleTypes.ELECTRIC_SPARK).count();
    }

    private static float shakenPitch() {
        // The event starts at pitch 0, so any non-zero pitch read back was added by a shake
        // handler.
        var angles = new ViewportEvent.ComputeCameraAngles(0F, 0F, 0F);
        NeoForge.EVENT_BUS.post(angles);
        return angles.getPitch();
    }

    @Test
    void keepsAtMostSixBlastsAndLetsThemRunOut() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Witness");
        player.setPos(0.5, 65, 0.5);
        TestGame.tick(server, 1);

        LaserBlastFx.start(10, 65, 0, 0F); // no strength: no blast
        assertEquals(0, sparksNextTick(server));
        // Seven blasts at x = 10..16 overflow the limit of six, so one tick yields 6 * 5 = 30
        // sparks, not 35.
        for (int i = 0; i < 7; i++) LaserBlastFx.start(10 + i, 65, 0, 10F);
        assertEquals(6 * 5, sparksNextTick(server), "the seventh blast dropped the oldest");
        // The blast centres lie 9.5 to 15.5 blocks from the player at x 0.5, so the wave needs a
        // few ticks to reach the camera.
        TestGame.tick(server, 3);
        assertNotEquals(0F, shakenPitch(), "the camera shakes once the shock wave arrives");

        // About 115 ticks have now passed since the blasts began. By then they have all expired,
        // so they throw no sparks and add no shake.
        TestGame.tick(server, 110);
        assertEquals(0, sparksNextTick(server));
        assertEquals(0F, shakenPitch(), "run out");
        // Exactly five sparks show that the expired blasts were removed from the list, not merely
        // silenced.
        LaserBlastFx.start(10, 65, 0, 10F);
        assertEquals(5, sparksNextTick(server), "a new blast is the only one");
        server.stopServer();
    }
}
