// Stand-in for Minecraft's ServerLevel: a server dimension; each tick advances game time and ticks its entities.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    /** Players are ticked by the server after the levels, as their connections are. */
    public void tick() {
        gameTime++;
        for (Entity e : getEntities()) {
            if (e.isRemoved()) entities.remove(e);
            else if (!(e instanceof Player)) e.tick();
        }
        tickBlockEntities();
    }
}
