// Stand-in for NeoForge's RegisterDataMapTypesEvent: the mod-bus event data map types are registered in.
package net.neoforged.neoforge.registries.datamaps;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    public <T, R> void register(DataMapType<R, T> type) {
        // Repeats are skipped; NeoForge throws on a duplicate id.
        if (!DataMapType.REGISTERED.contains(type)) DataMapType.REGISTERED.add(type);
    }
}
