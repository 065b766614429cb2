// Stand-in for Minecraft's ClientLevel: the client's view of the server level it plays in (the same world in one JVM).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server);
        this.server = server;
    }

    private final java.util.List<net.minecraft.client.player.AbstractClientPlayer> players = new java.util.ArrayList<>();
    /** The players this client sees (in one JVM: its own). */
    public java.util.List<net.minecraft.client.player.AbstractClientPlayer> players() { return players; }

    @Override public long getGameTime() { return server.getGameTime(); }
    /** In a single-player game the client's recipes are the integrated server's. */
    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }
}
