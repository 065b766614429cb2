// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's link to its client (in one JVM: the client itself).
package net.minecraft.server.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface ServerGamePacketListenerImpl {
    /** The server opened a menu: the client builds its copy from the buffer and shows its screen. */
    void openMenu(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);

    /** Whether the client takes the payload type: in one JVM, whether it is registered to go to clients. */
    default boolean hasChannel(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        var registration = net.neoforged.neoforge.network.registration.PayloadRegistrar.registration(type.id());
        return registration != null && registration.toClient();
    }

    /** The server closed the player's menu. */
    void closeMenu();

    /** A message for the client to show on its action bar or in its chat. */
    void displayClientMessage(Component message, boolean actionBar);
}
