package com.beldaria.singularity_iteration.common.network;

import com.beldaria.singularity_iteration.common.menu.generator.CreativeGeneratorMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A typed rate from the creative generator screen to the open menu on the server.
 */
public record CreativeGeneratorPacket(int containerId, long rate) implements CustomPacketPayload {
    public static final Type<CreativeGeneratorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mio_icif", "creative_generator_rate"));

    /**
     * On the wire, the VarInt container id comes first and the VarLong rate second. The decoder
     * reads them in this same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreativeGeneratorPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CreativeGeneratorPacket::containerId,
            ByteBufCodecs.VAR_LONG, CreativeGeneratorPacket::rate,
            CreativeGeneratorPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Applies the rate only to the menu the sender still has open; the menu checks the player may change it. */
    public static void handle(CreativeGeneratorPacket packet, IPayloadContext context) {
        // The change runs on the main thread rather than the network thread, so it cannot
        // interleave with the menu's tick.
        context.enqueueWork(() -> {
            // Matching the container id drops packets aimed at a menu the player has since closed
            // or replaced.
            if (context.player().containerMenu instanceof CreativeGeneratorMenu menu
                    && menu.containerId == packet.containerId()) {
                menu.applyRate(context.player(), packet.rate());
            }
        });
    }
}
