// Stand-in for Minecraft's LayeredDraw: a HUD layer, drawn into the frame's GuiGraphics.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
