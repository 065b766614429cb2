// Stand-in for Minecraft's ChunkPos: a chunk's x and z, packed to a long as Minecraft packs it.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(net.minecraft.core.BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }
    public ChunkPos(long packed) { this(getX(packed), getZ(packed)); }

    public long toLong() { return asLong(x, z); }

    public static long asLong(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    public static int getX(long packed) { return (int) (packed & 0xFFFFFFFFL); }
    public static int getZ(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * The game hashes with a different formula; equal positions still give equal hashes here.
     */
    @Override public int hashCode() { return 31 * x + z; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
