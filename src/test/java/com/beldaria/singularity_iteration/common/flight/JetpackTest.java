/*
 * Checks the quantum chestplate's jetpack. A jump key reported to the server lifts the wearer and
 * bills EU each tick. The client hears the thrust loop, and releasing the key lets the wearer fall
 * and fades the loop out. The jumpKey helper calls the server packet handler directly. A second
 * part sets the client's own jump input instead and expects that player to lift off.
 */
package com.beldaria.singularity_iteration.common.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.handling.IPayloadContext;

class JetpackTest {
    private static ItemStack charged() {
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().setEnergy(chest, 1_000_000);
        return chest;
    }

    /** The pilot's own client reports its jump key. */
    private static void jumpKey(ServerPlayer pilot, boolean down) {
        // The context's player is the pilot, and its reply drops anything sent back.
        JetpackInputPacket.handle(new JetpackInputPacket(down), new IPayloadContext() {
            @Override public ServerPlayer player() { return pilot; }
            @Override public void reply(CustomPacketPayload payload) {}
        });
    }

    @Test
    void holdingJumpLiftsTheWearerForEuItsThrustReachesTheWatchingClientAndReleasingLetsItFall() {
        MinecraftServer server = TestGame.start();
        ServerPlayer watcher = TestGame.join(server, "Watcher");
        ServerPlayer pilot = TestGame.join(server, "Pilot");
        // Stone under the spawn point gives a floor to land back on at y 64.
        server.overworld().setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        pilot.setPos(0.5, 64, 0.5);
        watcher.setPos(6.5, 64, 0.5);
        PlayerActions.wear(pilot, charged());
        ItemStack pack = pilot.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);

        jumpKey(pilot, true);
        TestGame.tick(server, 10);
        assertTrue(pilot.getY() > 66, "climbed to " + pilot.getY());
        // Each tick of thrust costs JETPACK_EU_PER_TICK, so ten ticks take ten times that from the
        // full 1,000,000.
        assertEquals(1_000_000 - 10 * mio_icif_items_armors.QuantumChestplate.JETPACK_EU_PER_TICK, SuitModules.energy(pack));
        assertTrue(JetpackFlightController.isFlying(pilot));
        // The loop sound must already have played on the client. orElseThrow fails the test if it
        // has not, and it is kept to check its fade later.
        var loop = Minecraft.getInstance().getSoundManager().played().stream()
                .filter(s -> s.getSound().getLocation().getPath().equals("jetpack_ionic_loop")).findFirst().orElseThrow();

        jumpKey(pilot, false);
        // Sixty ticks with the key up are enough to fall about two blocks back to the floor.
        TestGame.tick(server, 60);
        assertEquals(64.0, pilot.getY(), 1.0, "back on the floor");
        assertFalse(JetpackFlightController.isFlying(pilot));
        assertTrue(((AbstractTickableSoundInstance) loop).isStopped(), "the thruster faded out");

        // the client's own player: the jump key goes to the server by itself
        PlayerActions.wear(watcher, charged());
        // The test sends no packet here: the jumping flag on the client's player alone must lift
        // the watcher within five ticks.
        Minecraft.getInstance().player.input.jumping = true;
        TestGame.tick(server, 5);
        assertTrue(watcher.getY() > 64.5, "the watcher lifts off too");
    }
}
