// Stand-in for Minecraft's ClientPacketListener: the client's connection; a channel is open when the payload is registered to travel to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(type.id());
        return registration != null && registration.toServer();
    }
}
