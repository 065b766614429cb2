// Stand-in for Minecraft's LevelReader: a block getter that also says which chunks are loaded.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);
}
