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
    /** The players in the level the client sees. */
    public java.util.List<net.minecraft.world.entity.player.Player> players() {
        return getEntitiesOfClass(net.minecraft.world.entity.player.Player.class, new net.minecraft.world.phys.AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7));
    }
    /** In a single-player game the client's recipes are the integrated server's. */
    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }
}
