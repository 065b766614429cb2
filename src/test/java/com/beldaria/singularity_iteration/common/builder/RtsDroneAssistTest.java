/*
 * Runs a server where a player has started an RTS placement batch of bronze blocks, then watches
 * RtsDroneAssist.LAST, the last set of drone sites published. While the player carries no armory
 * remote, a matching placement publishes nothing. Once the remote is anywhere in the inventory,
 * only placed blocks of the batch's item close to the player are listed. A client frame is then
 * rendered with the drones out, and the batch is restarted with a count of 0 before the server
 * stops.
 */
package com.beldaria.singularity_iteration.common.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.armory.ArmoryRemoteService;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.rtsbuilding.rtsbuilding.api.RtsAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class RtsDroneAssistTest {
    @Test
    void aPlayerCarryingAnArmoryRemoteWithAnRtsBatchJobGetsDroneSitesNearTheChangedBlocks() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Foreman");
        player.setPos(0.5, 64, 0.5);
        String bronze = BuiltInRegistries.BLOCK.getKey(mio_icif_blocks.BRONZE_BLOCK.get()).toString();
        // The batch is keyed by the block's registry id string, and the sites below are compared
        // against that same string.
        RtsAPI.get().placement().startPlaceBatch(player, bronze, 3);
        // LAST is static and shared between runs, so it is cleared here. Otherwise a value left
        // from earlier ticks could fail the null check or pass the later one.
        RtsDroneAssist.LAST = null;
        TestGame.tick(server, 10);
        TestGame.place(server, new BlockPos(3, 64, 3), mio_icif_blocks.BRONZE_BLOCK.get());
        TestGame.tick(server, 10);
        // The block at (3, 64, 3) was placed while no remote was carried, and it does not show up
        // in the later site list either.
        assertNull(RtsDroneAssist.LAST, "no remote, no assist");

        // The remote goes into inventory slot 5, not the hand, so merely carrying it is enough.
        player.getInventory().setItem(5, new ItemStack(ArmoryRemoteService.REMOTE.get()));
        TestGame.tick(server, 10);
        TestGame.place(server, new BlockPos(3, 64, 4), mio_icif_blocks.BRONZE_BLOCK.get());
        TestGame.place(server, new BlockPos(3, 64, 5), mio_icif_blocks.MACHINE_HULL_BASIC.get()); // not the batch's item
        TestGame.place(server, new BlockPos(200, 64, 4), mio_icif_blocks.BRONZE_BLOCK.get()); // too far
        TestGame.tick(server, 10);

        RtsDroneAssist.Sites sites = RtsDroneAssist.LAST;
        assertEquals(player.getId(), sites.playerId());
        assertEquals(bronze, sites.itemId());
        // Of the three placements only (3, 64, 4) stays: the hull is a different item and (200,
        // 64, 4) is too far from the player at (0.5, 64, 0.5).
        assertEquals(List.of(new BlockPos(3, 64, 4)), sites.sites());
        TestGame.tick(server, 20);
        Minecraft.getInstance().render(0, 0); // the client's drones fly to the site and are drawn (nothing is drawn)
        // This restarts the player's batch with a count of 0 before the server stops.
        RtsAPI.get().placement().startPlaceBatch(player, bronze, 0);
        server.stopServer();
    }
}
