package com.beldaria.singularity_iteration.common.flight;

import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the jump key went down or up, so the server's jetpack controller flies the player. */
public record JetpackInputPacket(boolean jumping) implements CustomPacketPayload {
    public static final Type<JetpackInputPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "jetpack_input"));
    public static final StreamCodec<FriendlyByteBuf, JetpackInputPacket> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.jumping), buf -> new JetpackInputPacket(buf.readBoolean()));

    /**
     * The last jump state sent. A packet goes out only when this changes, not every tick.
     */
    private static boolean sent;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(JetpackInputPacket packet, IPayloadContext context) {
        // Deferred to the main thread, since the handler may run on the network thread.
        context.enqueueWork(() -> JetpackFlightController.setJumping(context.player(), packet.jumping));
    }

    /** Client tick: tells the server when the local player's jump key changes; the client's own controller reads it too. */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        boolean jumping = mc.player != null && mc.player.input.jumping;
        // Set locally every tick, so the client's controller never waits on the round trip.
        if (mc.player != null) JetpackFlightController.setJumping(mc.player, jumping);
        if (mc.player != null && jumping != sent) PacketDistributor.sendToServer(new JetpackInputPacket(jumping));
        // Without a player this resets to false, so after rejoining, a held jump key is sent
        // again.
        sent = jumping;
    }
}
