// Stand-in for Minecraft's ChunkSource: a level's chunks, looked up without loading any.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The chunk if it is loaded, else null. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }
}
