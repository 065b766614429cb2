// Stand-in for Minecraft's Abilities: what the player's game mode allows; instabuild is creative building.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean flying;
}
