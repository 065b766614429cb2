// Stand-in for Minecraft's LayeredDraw: one HUD layer, drawn with the frame's partial tick.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
