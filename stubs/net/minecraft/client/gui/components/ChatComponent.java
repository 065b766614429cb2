// Stand-in for Minecraft's ChatComponent: the chat lines the client was given, newest last, drawn into GuiGraphics.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * Keeps every message, with none of the line limit or fading that Minecraft's chat has.
     */
    public void addMessage(Component message) { messages.add(message); }

    public void clearMessages(boolean clearSentMsgHistory) { messages.clear(); }

    public void render(GuiGraphics g) {
        int y = g.guiHeight() - 48 - messages.size() * 9;
        for (Component message : messages) g.drawString(minecraft.font, message, 2, y += 9, 0xFFFFFFFF);
    }
}
