// Stand-in for RTS Building's RtsMiningAPI: each player's area-destroy job (the blocks left).
package com.rtsbuilding.rtsbuilding.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class RtsMiningAPI {
    private final Map<UUID, Integer> jobs = new HashMap<>();

    /** The mod's own part: the player starts destroying {@code blocks} blocks (0 ends the job). */
    public void startAreaDestroy(ServerPlayer player, int blocks) {
        if (blocks > 0) jobs.put(player.getUUID(), blocks); else jobs.remove(player.getUUID());
    }

    public int getAreaDestroyRemainingBlocks(ServerPlayer player) {
        return jobs.getOrDefault(player.getUUID(), 0);
    }
}
