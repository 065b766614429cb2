/*
 * Sends fresh ore counts to a client that already has the scanner page open, replacing what the
 * page shows.
 */
package com.beldaria.singularity_iteration.common.network;

import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_od_scanner_menu;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: the ore counts of an OD scan, shown by the open scanner page.
 */
public record ODScannerResultPacket(Map<String, Integer> results) implements CustomPacketPayload {
    public static final Type<ODScannerResultPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "od_scanner_result"));

    /**
     * Reuses the menu's write and read, so the packet's bytes match the page's opening data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ODScannerResultPacket> CODEC = StreamCodec.of(
            (buf, p) -> mio_icif_od_scanner_menu.write(buf, p.results),
            buf -> new ODScannerResultPacket(mio_icif_od_scanner_menu.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ODScannerResultPacket packet, IPayloadContext context) {
        // enqueueWork runs this on the main thread; nothing happens if the player has since closed
        // the page or opened another menu.
        context.enqueueWork(() -> {
            if (context.player().containerMenu instanceof mio_icif_od_scanner_menu menu) menu.setResults(packet.results);
        });
    }
}
