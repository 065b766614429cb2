// Stand-in for NeoForge's PacketDistributor: encodes a payload through its codec into a buffer, decodes it on the other side of the single-player game and runs its handler there.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer server = Minecraft.getInstance().getServerPlayer();
        if (server != null) deliver(payload, true, server);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null && Minecraft.getInstance().player != null) deliver(payload, false, Minecraft.getInstance().player);
    }

    /** The client player tracks entities in its level; an entity never tracks itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        // Here only the integrated server's own player can receive it; NeoForge sends to every
        // player tracking the entity.
        ServerPlayer client = Minecraft.getInstance().getServerPlayer();
        if (client != null && client != entity && client.level() == entity.level()) sendToPlayer(client, payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        ServerPlayer client = Minecraft.getInstance().getServerPlayer();
        if (client != null && client.level() == entity.level()) sendToPlayer(client, payload);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.registration(payload.type().id());
        if (reg == null || (toServer ? !reg.toServer() : !reg.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toServer ? "to the server" : "to the client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        reg.codec().encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) reg.codec().decode(buf);
        reg.handler().handle(decoded, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            @Override public void reply(CustomPacketPayload answer) {
                if (toServer) sendToPlayer((ServerPlayer) receiver, answer);
                else sendToServer(answer);
            }
        });
    }
}
