// Stand-in for RTS Building's RtsPlacementAPI: each player's batch placement job (its item id and the blocks left).
package com.rtsbuilding.rtsbuilding.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class RtsPlacementAPI {
    private record Batch(String itemId, int remaining) {}

    private final Map<UUID, Batch> batches = new HashMap<>();

    /** The mod's own part: the player starts placing {@code blocks} blocks of the item (0 ends the job). */
    public void startPlaceBatch(ServerPlayer player, String itemId, int blocks) {
        if (blocks > 0) batches.put(player.getUUID(), new Batch(itemId, blocks)); else batches.remove(player.getUUID());
    }

    public int getPlaceBatchRemainingBlocks(ServerPlayer player) {
        Batch b = batches.get(player.getUUID());
        return b == null ? 0 : b.remaining();
    }

    public String getPlaceBatchItemId(ServerPlayer player) {
        Batch b = batches.get(player.getUUID());
        return b == null ? null : b.itemId();
    }
}
