/*
 * Carries one player's entity id and packed jetpack state from the server to clients, where it
 * updates the jetpack sound state.
 */
package com.beldaria.singularity_iteration.common.flight;

import com.beldaria.singularity_iteration.common.client.flight.JetpackSoundClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → clients: the jetpack state of one flying player (their current thrust/sound). */
public record JetpackThrustPacket(int entityId, int state) implements CustomPacketPayload {

	public static final Type<JetpackThrustPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("mio_icif", "jetpack_thrust"));
	/**
	 * The state is written as a single byte and read back unsigned, so only values 0–255 survive
	 * the round trip.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, JetpackThrustPacket> CODEC = StreamCodec.of(
			(buf, p) -> {
				buf.writeVarInt(p.entityId);
				buf.writeByte(p.state);
			},
			buf -> new JetpackThrustPacket(buf.readVarInt(), buf.readUnsignedByte()));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(JetpackThrustPacket packet, IPayloadContext context) {
		// Returns early outside the client distribution, so the client-only sound class is never
		// touched there.
		if (FMLEnvironment.dist != Dist.CLIENT) return;
		// Defers the update to the main game thread instead of running it on the network thread.
		context.enqueueWork(() -> JetpackSoundClient.remoteState(packet.entityId, packet.state));
	}
}
