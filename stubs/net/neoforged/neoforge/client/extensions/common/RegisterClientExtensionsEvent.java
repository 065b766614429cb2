// Stand-in for NeoForge's RegisterClientExtensionsEvent: posted on the mod bus on a client; keeps each item's client extensions.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ITEMS.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Duplicate item extensions for " + item);
        }
    }

    /** The client extensions of an item (NeoForge's IClientItemExtensions.of). */
    public static IClientItemExtensions of(Item item) {
        return ITEMS.getOrDefault(item, new IClientItemExtensions() {});
    }
}
