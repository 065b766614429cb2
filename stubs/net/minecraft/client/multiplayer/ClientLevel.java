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

    @Override public long getGameTime() { return server.getGameTime(); }

    /** The client's recipes: in one JVM, the same ones the server loaded and would send. */
    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }
}
