// Stand-in for Minecraft's GameType: the game modes, and whether a mode restricts breaking and placing blocks.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
}
