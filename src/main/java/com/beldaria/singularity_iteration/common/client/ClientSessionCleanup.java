package com.beldaria.singularity_iteration.common.client;

import com.beldaria.singularity_iteration.common.client.suit.FcsProjection;
import com.beldaria.singularity_iteration.common.client.suit.ManeuverModeClient;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Drops client presentation state bound to the session that is ending on logout: the FCS projection
 * ({@link FcsProjection}) and the maneuver visual tables ({@link ManeuverModeClient}). While playing, the maneuver
 * visuals are also pruned against the current level at a fixed interval.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "mio_icif")
public final class ClientSessionCleanup {
    /** Client ticks between sweeps of stale maneuver visuals. */
    static final int PRUNE_INTERVAL = 100;

    private static int ticks;

    @SubscribeEvent
    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        FcsProjection.reset();
        // Null prunes all maneuver visuals, since no level survives the session.
        ManeuverModeClient.pruneVisuals(null);
        // Resets the counter so the next session waits a full interval before its first sweep.
        ticks = 0;
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // A sweep runs every PRUNE_INTERVAL ticks, about every 5 seconds at 20 ticks per second;
        // the level passed may be null between sessions.
        if (++ticks < PRUNE_INTERVAL) {
            return;
        }
        ticks = 0;
        ManeuverModeClient.pruneVisuals(Minecraft.getInstance().level);
    }

    private ClientSessionCleanup() {
    }
}
