/*
 * Runs a jetpack maneuver end to end. The pilot's jump input enters the server through
 * JetpackInputPacket.handle, and the resulting thrust is synced to the client. ManeuverModeClient
 * then reports the maneuver state, a deflection field that builds over ticks, and per-thruster
 * output for the rig renderer. The client's own player flies on its own held input instead.
 * Disconnecting must reset the stored visuals to zero.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.flight.JetpackInputPacket;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.handling.IPayloadContext;

class ManeuverVisualsTest {
    /**
     * Builds a quantum chestplate charged with 1,000,000 energy and carrying the PROPULSION core.
     * Both fliers wear this same setup.
     */
    private static ItemStack propulsionChest() {
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().setEnergy(chest, 1_000_000);
        FrameCores.install(chest, FrameCore.PROPULSION);
        return chest;
    }

    @Test
    void aThrustingFlierIsInManeuverWithItsRigAndFieldAndLoggingOutClearsTheVisuals() {
        MinecraftServer server = TestGame.start();
        ServerPlayer watcher = TestGame.join(server, "Watcher");
        ServerPlayer pilot = TestGame.join(server, "Pilot");
        // A stone block under the pilot gives it ground to start from. The watcher stands 6 blocks
        // east on the same row.
        server.overworld().setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        pilot.setPos(0.5, 64, 0.5);
        watcher.setPos(6.5, 64, 0.5);
        PlayerActions.wear(pilot, propulsionChest());
        PlayerActions.wear(watcher, propulsionChest());
        // Before any input there is no maneuver.
        assertFalse(ManeuverModeClient.inManeuver(pilot));

        // The pilot's client reports its jump key; its thrust reaches the watching client.
        JetpackInputPacket.handle(new JetpackInputPacket(true), new IPayloadContext() {
            @Override public ServerPlayer player() { return pilot; }
            @Override public void reply(CustomPacketPayload payload) {}
        });
        // The watcher, the client's own player, holds jump too: its own controller flies it.
        Minecraft mc = Minecraft.getInstance();
        mc.player.input.jumping = true;
        // Ten ticks let the thrust run, reach the client and build up the field.
        TestGame.tick(server, 10);
        assertTrue(ManeuverModeClient.inManeuver(pilot), "the pilot flies on the thrust the packet reported");
        assertTrue(ManeuverModeClient.deflectionField(pilot, 1F) > 0.5F, "its field has built up");
        assertTrue(ManeuverModeClient.inManeuver(mc.player), "so does the watcher, on its own thrust");
        float[] rig = ManeuverModeClient.thrusterOutput(mc.player);
        assertNotNull(rig);
        // Entries 2 and 3 of the output array are the thrusters the message calls the legs. Both
        // must burn at the same positive level.
        assertTrue(rig[2] > 0F && rig[2] == rig[3], "the legs burn at the throttle");
        mc.render(0, 0); // the watcher's body with its rig and core attachment through the host, without error

        // Disconnecting must drop the pilot's stored visuals, so the field reads 0 even though the
        // pilot entity object is still held by the test.
        mc.disconnect();
        assertEquals(0F, ManeuverModeClient.deflectionField(pilot, 1F), "logging out cleared the maneuver visuals");
    }
}
