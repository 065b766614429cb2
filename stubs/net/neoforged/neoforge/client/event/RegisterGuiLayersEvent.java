// Stand-in for NeoForge's RegisterGuiLayersEvent: the mods' HUD layers in order, drawn by the Gui after the game's own.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private static final Map<ResourceLocation, LayeredDraw.Layer> LAYERS = new LinkedHashMap<>();

    /** The stand-in draws no vanilla layers, so a layer above one is drawn in registration order. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { LAYERS.put(id, layer); }

    public static Map<ResourceLocation, LayeredDraw.Layer> layers() { return LAYERS; }
}
