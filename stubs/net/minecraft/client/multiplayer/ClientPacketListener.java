// Stand-in for Minecraft's ClientPacketListener: the client's link to its server; in one JVM, whether the server takes a payload type.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    /** Whether the server takes the payload type: in one JVM, whether it is registered to go to the server. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        var registration = PayloadRegistrar.registration(type.id());
        return registration != null && registration.toServer();
    }
}
