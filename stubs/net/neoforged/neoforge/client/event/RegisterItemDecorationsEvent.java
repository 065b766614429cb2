// Stand-in for NeoForge's RegisterItemDecorationsEvent: the client's decorators per item, kept for GuiGraphics to run over slot icons.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;

public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public void register(ItemLike item, IItemDecorator decorator) {
        List<IItemDecorator> list = DECORATORS.computeIfAbsent(item.asItem(), k -> new ArrayList<>());
        if (!list.contains(decorator)) list.add(decorator);
    }

    /** The host's part: the decorators registered for the item. */
    public static List<IItemDecorator> decorators(Item item) { return DECORATORS.getOrDefault(item, List.of()); }
}
