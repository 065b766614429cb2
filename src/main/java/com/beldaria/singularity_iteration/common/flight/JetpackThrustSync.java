package com.beldaria.singularity_iteration.common.flight;

import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the jetpack thrust sync. Each server tick the per-player thrust state is
 * diffed against what was last sent, and changes are sent to the players tracking the flier,
 * where JetpackSoundClient plays the matching sound.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class JetpackThrustSync {
	/** Ticks the last reported thrust stays valid after the controller stops reporting it. */
	public static final int GRACE_TICKS = 2;

	/** Sound-profile ids carried in the packet, by index. */
	private static final String[] PROFILES = {"electric", "advanced", "ionic"};

	private static final Map<UUID, Integer> SENT = new HashMap<>();

	private JetpackThrustSync() {
	}

	/** Packed thrust state: bits 0-3 throttle level (0 off, 1-3 by throttle), bits 4+ profile index. */
	public static int pack(JetpackFlightController.Thrust thrust, long gameTime) {
		// Thrust older than GRACE_TICKS reads as off, so a controller that skips a tick or two
		// does not make the sound flicker.
		if (thrust == null || gameTime - thrust.tick() > GRACE_TICKS) return 0;
		// Throttle bands are below 0.45 → 1, below 0.75 → 2, otherwise 3. A non-zero state
		// therefore always has throttle ≥ 1, which keeps 0 reserved for "off".
		int throttle = thrust.throttle() < 0.45f ? 1 : thrust.throttle() < 0.75f ? 2 : 3;
		return throttle | (profileIndex(thrust.sound()) << 4);
	}

	public static int profileIndex(String sound) {
		for (int i = 0; i < PROFILES.length; i++) {
			if (PROFILES[i].equals(sound)) return i;
		}
		// An unknown or null sound falls back to profile 0.
		return 0;
	}

	public static String profile(int index) {
		// floorMod keeps any received index in range. For example, 4 maps to profile 1.
		return PROFILES[Math.floorMod(index, PROFILES.length)];
	}

	@SubscribeEvent
	static void onServerTick(ServerTickEvent.Post event) {
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			int state = pack(JetpackFlightController.lastThrust(player), player.level().getGameTime());
			Integer sent = SENT.get(player.getUUID());
			// A player with no entry is taken to be off. Only changes are sent, so clearing an
			// entry is paired with sending a 0 state.
			if (sent == null ? state == 0 : sent == state) continue;
			// Off states are removed rather than stored, so SENT only holds active fliers and
			// onStartTracking skips idle ones.
			if (state == 0) {
				SENT.remove(player.getUUID());
			} else {
				SENT.put(player.getUUID(), state);
			}
			PacketDistributor.sendToPlayersTrackingEntity(player, new JetpackThrustPacket(player.getId(), state));
		}
	}

	/** A client starting to track a flying player must learn their current state. */
	@SubscribeEvent
	static void onStartTracking(PlayerEvent.StartTracking event) {
		if (event.getTarget() instanceof ServerPlayer flier && event.getEntity() instanceof ServerPlayer tracker) {
			Integer state = SENT.get(flier.getUUID());
			if (state != null) {
				PacketDistributor.sendToPlayer(tracker, new JetpackThrustPacket(flier.getId(), state));
			}
		}
	}

	@SubscribeEvent
	static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		SENT.remove(event.getEntity().getUUID());
	}

	/** Forgets all sent states when the server stops. */
	@SubscribeEvent
	static void onServerStopped(ServerStoppedEvent event) {
		SENT.clear();
	}
}
