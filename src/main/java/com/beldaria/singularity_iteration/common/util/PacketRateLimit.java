package com.beldaria.singularity_iteration.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Per-player, per-channel token buckets for client-to-server packet handlers. Buckets refill in
 * server ticks and are dropped when the player logs out.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class PacketRateLimit {

    private PacketRateLimit() {}

    /** A channel's budget: {@code burst} packets, regaining one every {@code refillTicks} ticks. */
    public record Bucket(String name, int burst, int refillTicks) {}

    public static final Bucket MANEUVER_INPUT = new Bucket("maneuver_input", 10, 1);
    public static final Bucket ARMORY_CONSOLE = new Bucket("armory_console", 10, 4);
    public static final Bucket EQUIPMENT_CONSOLE = new Bucket("equipment_console", 20, 2);
    public static final Bucket SMART_GUIDANCE = new Bucket("smart_guidance", 10, 4);
    public static final Bucket TACTICAL_SCAN = new Bucket("tactical_scan", 2, 40);
    public static final Bucket NANO_BURST = new Bucket("nano_burst", 6, 4);
    public static final Bucket NANO_ASSIGN = new Bucket("nano_assign", 10, 4);

    private static final class State { double tokens; long lastTick; }

    private static final Map<UUID, Map<String, State>> STATES = new HashMap<>();

    /** Spends one token from {@code player}'s {@code bucket}; false means drop the packet. */
    public static boolean allow(ServerPlayer player, Bucket bucket) {
        // The server tick is used when present so refill follows server time; the player's own
        // tick count is only a fallback.
        long now = player.server == null ? player.tickCount : player.server.getTickCount();
        State s = STATES.computeIfAbsent(player.getUUID(), k -> new HashMap<>(4))
                .computeIfAbsent(bucket.name(), k -> {
                    State n = new State();
                    // A new bucket starts full, so the first burst of packets is always accepted.
                    n.tokens = bucket.burst();
                    n.lastTick = now;
                    return n;
                });
        // Elapsed time is clamped at zero so a clock that moves backwards never drains tokens.
        long elapsed = Math.max(0, now - s.lastTick);
        s.lastTick = now;
        // refill for the elapsed ticks, never above the burst size
        s.tokens = Math.min(bucket.burst(), s.tokens + (double) elapsed / Math.max(1, bucket.refillTicks()));
        if (s.tokens < 1) return false;
        s.tokens -= 1;
        return true;
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the map on logout bounds it to online players; a rejoining player starts with
        // full buckets.
        STATES.remove(event.getEntity().getUUID());
    }
}
