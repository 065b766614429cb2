/*
 * Carries no data and only signals that the toggle key was pressed. handle defers the work to the
 * game thread. There it takes the main-hand stack if it is a nanosaber, otherwise the off-hand
 * stack, and flips that stack's active flag only if it really is a nanosaber. If neither hand
 * holds one, the packet does nothing.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: the tool-toggle key was pressed, so the nanosaber the player holds (main hand first) is switched on or off. */
public record ToolTogglePacket() implements CustomPacketPayload {
    public static final Type<ToolTogglePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "tool_toggle"));
    /**
     * The unit codec writes no bytes and decodes to this one instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ToolTogglePacket> CODEC = StreamCodec.unit(new ToolTogglePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToolTogglePacket packet, IPayloadContext context) {
        // Queued so the stack is changed on the main thread rather than the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack held = player.getMainHandItem().getItem() instanceof mio_icif_nanosaber ? player.getMainHandItem() : player.getOffhandItem();
            if (held.getItem() instanceof mio_icif_nanosaber) mio_icif_nanosaber.setActive(held, !mio_icif_nanosaber.isActive(held));
        });
    }
}
