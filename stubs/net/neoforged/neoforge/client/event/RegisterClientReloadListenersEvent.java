// Stand-in for NeoForge's RegisterClientReloadListenersEvent: the mod adds listeners the client runs whenever it (re)loads its resources.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    public void registerReloadListener(PreparableReloadListener listener) { Minecraft.getInstance().addReloadListener(listener); }
}
