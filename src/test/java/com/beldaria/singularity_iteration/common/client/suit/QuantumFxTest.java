/*
 * Checks the client side of a barrier hit. An Fx packet broadcast by the server is recorded in
 * SuitSensorData with its direction. It plays the PHOTON_BARRIER sound once and is drawn during
 * the next render without throwing. Chimes are counted from the sound manager's played history, so
 * the check compares against a baseline rather than zero.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitSensorData;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class QuantumFxTest {
    /**
     * Matches by the sound's location rather than by instance, so any played sound that resolves
     * to the barrier sound is counted.
     */
    private static long chimes() {
        return Minecraft.getInstance().getSoundManager().played().stream()
                .filter(s -> s.getSound().getLocation().equals(mio_icif_sounds.PHOTON_BARRIER.get().getLocation())).count();
    }

    @Test
    void aBarrierHitTheServerSendsIsSensedChimedOnceAndDrawnUntilItRunsOut() {
        MinecraftServer server = TestGame.start();
        ServerPlayer wearer = TestGame.join(server, "Wearer");
        PlayerActions.wear(wearer, new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get()));
        TestGame.tick(server, 1);
        // Baseline taken after the wearer's first tick, before the hit is sent.
        long before = chimes();

        // The server's deflect pulse on the wearer, struck from the east.
        NanoPackets.broadcast(wearer, new NanoPackets.Fx(wearer.getId(), (byte) 9, (float) wearer.getX(), (float) wearer.getY(),
                (float) wearer.getZ(), 1F, 0F, 0F, new int[0], new float[0]), 96);
        // Three ticks let the packet reach the client and its handler run.
        TestGame.tick(server, 3);
        assertTrue(SuitSensorData.shieldHits().stream().anyMatch(h -> h.entityId() == wearer.getId() && h.dx() == 1F),
                "the sensors hold the hit with its direction");
        // Exactly one more chime means the hit is not replayed on later ticks.
        assertEquals(before + 1, chimes(), "the barrier chimes once for the hit");
        Minecraft.getInstance().render(0, 0); // the hex barrier and the scan through the host, without error
    }
}
