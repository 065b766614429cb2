package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.network.SuitPalettePacket;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The suit's payloads, registered on the mod's registrar. */
public final class SuitPackets {
    private SuitPackets() {}

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(SuitPalettePacket.TYPE, SuitPalettePacket.CODEC, SuitPalettePacket::handle);
    }
}
