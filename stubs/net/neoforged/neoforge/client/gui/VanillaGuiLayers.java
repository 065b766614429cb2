// Stand-in for NeoForge's VanillaGuiLayers: the names of the game's own HUD layers a mod's layer is placed against.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");
}
