// Stand-in for Minecraft's LocalPlayer: the client's own player and its movement keys (a held jump key leaps from the ground) and its messages (to the HUD).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /** The movement keys held this tick. */
    public final net.minecraft.client.player.Input input = new net.minecraft.client.player.Input();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The game mode the server gives this client's player. */
    @Override
    public boolean isCreative() {
        var server = net.minecraft.client.Minecraft.getInstance().getServerPlayer();
        return server != null && server.isCreative();
    }

    /** A message on the HUD's action bar, or in the chat. */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        var gui = net.minecraft.client.Minecraft.getInstance().gui;
        if (actionBar) gui.setOverlayMessage(message, false);
        else gui.getChat().addMessage(message);
    }

    /** Closes the screen's menu here and on the server. */
    @Override
    public void closeContainer() {
        var server = net.minecraft.client.Minecraft.getInstance().getServerPlayer();
        if (server != null) server.doCloseContainer();
        super.closeContainer();
        net.minecraft.client.Minecraft.getInstance().setScreen(null);
    }
}
