/*
 * Carries one NBT compound describing a reactor incident from server to client, where it is passed
 * to the client-side audit handler. The codec sends the whole compound as a single tag, and handle
 * acts only on a client distribution.
 */
package com.beldaria.singularity_iteration.common.network;

import com.beldaria.singularity_iteration.common.client.ClientPacketHandlers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ReactorAuditPacket(CompoundTag incident) implements CustomPacketPayload {
    public static final Type<ReactorAuditPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mio_icif", "reactor_audit"));

    public static final StreamCodec<FriendlyByteBuf, ReactorAuditPacket> CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(ReactorAuditPacket::new, ReactorAuditPacket::incident).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ReactorAuditPacket packet, IPayloadContext context) {
        // On a dedicated server, return before the lambda below can reference the client-only
        // handler class.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        // enqueueWork defers the handler to the main thread, since client state must not be
        // touched from the network thread.
        context.enqueueWork(() -> ClientPacketHandlers.handleReactorAudit(packet.incident()));
    }
}
