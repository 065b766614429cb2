/*
 * Lets a player set or clear the primary and accent colours on one worn armour piece, sent from
 * client to server. The handler runs on the main thread and applies its checks in order: only a
 * server player, within the equipment-console rate limit, naming one of four armour slots, holding
 * a stack that supports palettes.
 */
package com.beldaria.singularity_iteration.common.network;

import com.beldaria.singularity_iteration.common.item.armor.ArmorFeatureSlots;
import com.beldaria.singularity_iteration.common.suit.SuitPalette;
import com.beldaria.singularity_iteration.common.util.PacketRateLimit;

import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SuitPalettePacket(String slot, int primary, int accent, boolean clear) implements CustomPacketPayload {
    public static final Type<SuitPalettePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mio_icif", "suit_palette"));

    public static final StreamCodec<FriendlyByteBuf, SuitPalettePacket> CODEC =
            StreamCodec.of((buf, p) -> {
                // Writer and reader must match in field order and in the 16-character limit on the
                // slot name, or decoding misreads the later fields.
                buf.writeUtf(p.slot, 16);
                buf.writeInt(p.primary);
                buf.writeInt(p.accent);
                buf.writeBoolean(p.clear);
            }, buf -> new SuitPalettePacket(buf.readUtf(16), buf.readInt(), buf.readInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SuitPalettePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Rejects packets with no server-side player, such as on the client.
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!PacketRateLimit.allow(player, PacketRateLimit.EQUIPMENT_CONSOLE)) return;
            // Any other slot name is dropped before it is used to look up a stack.
            if (!Set.of("head", "chest", "legs", "feet").contains(packet.slot)) return;

            ItemStack stack = ArmorFeatureSlots.stackById(player, packet.slot);
            if (!SuitPalette.supports(stack)) return;
            // When clear is true, null is passed and the colour values sent are ignored.
            SuitPalette.set(stack, packet.clear ? null : new SuitPalette(packet.primary, packet.accent));
        });
    }
}
