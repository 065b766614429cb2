// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus after client setup; a mod's HUD layer goes into the ordered layer list above the layer it names.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers;

    public RegisterGuiLayersEvent(List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers) { this.layers = layers; }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int at = 0;
        while (at < layers.size() && !layers.get(at).getKey().equals(other)) at++;
        if (at == layers.size()) throw new IllegalArgumentException("No GUI layer " + other);
        layers.add(at + 1, Map.entry(id, layer));
    }
}
