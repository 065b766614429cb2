// Stand-in for Minecraft's Gui: the in-game HUD's text, the action-bar message (shown for 60 ticks) and the chat, drawn into GuiGraphics, then the mods' HUD (RenderGuiEvent.Post).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat;
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }

    /** The chat lines, then the action bar above the hotbar, then what the mods draw on the HUD. */
    public void render(GuiGraphics g) {
        chat.render(g);
        if (overlayMessage != null) {
            g.drawCenteredString(Minecraft.getInstance().font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
        }
        for (LayeredDraw.Layer layer : net.neoforged.neoforge.client.event.RegisterGuiLayersEvent.layers().values()) layer.render(g, running -> 0F);
        // Only Post is posted here; NeoForge also posts RenderGuiEvent.Pre before the HUD.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiEvent.Post(g));
    }
}
