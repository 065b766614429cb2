// Stand-in for NeoForge's RenderGuiEvent: posted on the game bus after (Post) the HUD is drawn, with its GuiGraphics.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    protected RenderGuiEvent(GuiGraphics guiGraphics) { this.guiGraphics = guiGraphics; }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    /** The stand-in draws its frames on whole ticks: the partial tick is 0. */
    public net.minecraft.client.DeltaTracker getPartialTick() { return runsNormally -> 0F; }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics guiGraphics) { super(guiGraphics); }
    }
}
