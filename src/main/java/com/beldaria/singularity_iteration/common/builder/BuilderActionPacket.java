/*
 * Carries a click from the builder screen to the server. The handler first checks that the
 * player's open menu has the same container id and is still valid, and only then passes the action
 * and index to the builder's block entity. The codec sends both action and index as single bytes.
 */
package com.beldaria.singularity_iteration.common.builder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * UI action from the builder screen, mapped to {@code BlueprintBuilderBlockEntity.action}
 * after a containerId + stillValid guard.
 */
public record BuilderActionPacket(int containerId, int action, int index) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuilderActionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "builder_action"));

    public static final StreamCodec<FriendlyByteBuf, BuilderActionPacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.containerId);
                // Only the low 8 bits are written and the reader takes them back as unsigned, so
                // both values arrive within 0 to 255; for example, 300 would arrive as 44.
                buf.writeByte(p.action);
                buf.writeByte(p.index);
            },
            buf -> new BuilderActionPacket(buf.readVarInt(), buf.readUnsignedByte(), buf.readUnsignedByte()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BuilderActionPacket packet, IPayloadContext context) {
        // The work is queued onto the server thread, where it is allowed to touch the menu and the
        // block entity.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu == null || menu.containerId != packet.containerId || !menu.stillValid(serverPlayer)) {
                return;   // stale or forged click
            }
            // Packets aimed at any other menu type, or at a menu with no builder block entity
            // behind it, are dropped.
            if (menu instanceof BlueprintBuilderMenu builderMenu
                    && builderMenu.getBlockEntity() instanceof BlueprintBuilderBlockEntity be) {
                be.action(serverPlayer, packet.action, packet.index);
            }
        });
    }
}
