// Stand-in for NeoForge's RegisterGuiLayersEvent: mods add HUD layers, kept in draw order; the HUD draws them each frame.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private static final List<ResourceLocation> ORDER = new ArrayList<>();
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new HashMap<>();

    public RegisterGuiLayersEvent() {
        ORDER.clear();
        LAYERS.clear();
        ORDER.add(VanillaGuiLayers.CROSSHAIR);
    }

    /** Puts the layer directly above {@code other}. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        ORDER.add(ORDER.indexOf(other) + 1, id);
        LAYERS.put(id, layer);
    }

    /** The mods' layers, bottom first. */
    public static List<LayeredDraw.Layer> layers() {
        List<LayeredDraw.Layer> out = new ArrayList<>();
        for (ResourceLocation id : ORDER) if (LAYERS.containsKey(id)) out.add(LAYERS.get(id));
        return out;
    }
}
