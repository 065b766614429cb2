// Stand-in for Minecraft's ChunkStatus: how far a chunk's generation has come (stand-in chunks are all complete).
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    private final String name;

    private ChunkStatus(String name) { this.name = name; }

    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    @Override public String toString() { return name; }
}
