// Stand-in for NeoForge's VanillaGuiLayers: the ids of the game's own HUD layers that mods place theirs around.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    public static final ResourceLocation CROSSHAIR = ResourceLocation.withDefaultNamespace("crosshair");
}
