// Stand-in for Minecraft's Heightmap: the kinds of column height a level answers (WORLD_SURFACE: above the highest block that is not air).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE }
}
