// Stand-in for NeoForge's RegisterKeyMappingsEvent: the client's key bindings, kept by name so the host can press them.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();

    public void register(KeyMapping key) { KEYS.put(key.getName(), key); }

    /** The host's part: the binding of the name, or null. */
    public static KeyMapping key(String name) { return KEYS.get(name); }

    /** The host's part: a key of the keyboard goes down (true) or up, for every binding on it. */
    public static void keyboard(int keyCode, boolean down) {
        for (KeyMapping key : KEYS.values()) if (key.matches(keyCode, 0)) key.setDown(down);
    }
}
