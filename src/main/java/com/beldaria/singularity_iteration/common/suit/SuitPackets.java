/*
 * Registers the suit's and jetpack's network payloads on one registrar and sends payloads to a
 * single player's client. Each server-bound handler defers its work to the main thread with
 * enqueueWork. It acts only when the sender is a ServerPlayer who passes the per-player rate limit
 * for that payload. The client-bound scan result is stored in a static field for the client to
 * read. The nano and quantum payload sets are registered after these, on the same registrar.
 */
package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.flight.JetpackInputPacket;
import com.beldaria.singularity_iteration.common.flight.JetpackThrustPacket;
import com.beldaria.singularity_iteration.common.network.SuitPalettePacket;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.common.util.PacketRateLimit;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The suit's and the jetpack's payloads, registered on the mod's registrar, with the holomap scan's and smart guidance's handlers;
 * the nano and quantum suits' own payloads; and the send to a player's client.
 */
public final class SuitPackets {
    private SuitPackets() {}

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(SuitPalettePacket.TYPE, SuitPalettePacket.CODEC, SuitPalettePacket::handle);
        registrar.playToServer(JetpackInputPacket.TYPE, JetpackInputPacket.CODEC, JetpackInputPacket::handle);
        registrar.playToClient(JetpackThrustPacket.TYPE, JetpackThrustPacket.CODEC, JetpackThrustPacket::handle);
        // A request over the TACTICAL_SCAN limit is dropped without a reply.
        registrar.playToServer(TacticalScan.Request.TYPE, TacticalScan.Request.CODEC, (request, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && PacketRateLimit.allow(player, PacketRateLimit.TACTICAL_SCAN)) {
                TacticalScan.answer(player);
            }
        }));
        // Runs on the client. LAST always holds the newest result, and the hook is read once into
        // a local so the null check and the call see the same value.
        registrar.playToClient(TacticalScan.Result.TYPE, TacticalScan.Result.CODEC, (result, context) -> context.enqueueWork(() -> {
            TacticalScan.LAST = result;
            Runnable hook = TacticalScan.CLIENT_HOOK;
            if (hook != null) hook.run();
        }));
        // The requested lock ids reach SmartGuidance only after the SMART_GUIDANCE rate check
        // passes.
        registrar.playToServer(SmartGuidance.Locks.TYPE, SmartGuidance.Locks.CODEC, (locks, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && PacketRateLimit.allow(player, PacketRateLimit.SMART_GUIDANCE)) {
                SmartGuidance.setLocks(player, locks.ids());
            }
        }));
        NanoPackets.register(registrar);
        QuantumPackets.register(registrar);
    }

    /** Sends a suit payload to the player's client. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Sends to that one player's connection only.
        PacketDistributor.sendToPlayer(player, payload);
    }
}
