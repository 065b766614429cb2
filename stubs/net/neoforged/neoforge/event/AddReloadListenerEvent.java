// Stand-in for NeoForge's AddReloadListenerEvent: collects the listeners the data reload runs, in order.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final net.minecraft.core.RegistryAccess registryAccess;

    public AddReloadListenerEvent(net.minecraft.core.RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    /** The server's registries the reloaded data is read against. */
    public net.minecraft.core.RegistryAccess getRegistryAccess() { return registryAccess; }

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    public List<PreparableReloadListener> getListeners() { return List.copyOf(listeners); }
}
