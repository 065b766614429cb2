// Stand-in for NeoForge's VanillaGuiLayers: the ids of the vanilla HUD layers mods place theirs against.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");
}
