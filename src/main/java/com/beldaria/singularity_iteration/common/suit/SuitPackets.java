package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.flight.JetpackInputPacket;
import com.beldaria.singularity_iteration.common.flight.JetpackThrustPacket;
import com.beldaria.singularity_iteration.common.network.SuitPalettePacket;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The suit's and the jetpack's payloads, registered on the mod's registrar. */
public final class SuitPackets {
    private SuitPackets() {}

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(SuitPalettePacket.TYPE, SuitPalettePacket.CODEC, SuitPalettePacket::handle);
        registrar.playToServer(JetpackInputPacket.TYPE, JetpackInputPacket.CODEC, JetpackInputPacket::handle);
        registrar.playToClient(JetpackThrustPacket.TYPE, JetpackThrustPacket.CODEC, JetpackThrustPacket::handle);
    }
}
