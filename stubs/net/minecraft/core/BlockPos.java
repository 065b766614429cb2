// Stand-in for Minecraft's BlockPos: an immutable integer block position, packed to a long as Minecraft packs it.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** Packed as Minecraft packs it: 26 bits x, 26 bits z, 12 bits y. */
    public long asLong() { return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL; }
    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** The block a point lies in. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public static BlockPos containing(net.minecraft.world.phys.Vec3 v) { return new BlockPos((int) Math.floor(v.x), (int) Math.floor(v.y), (int) Math.floor(v.z)); }
    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos above() { return relative(Direction.UP); }
    public BlockPos above(int n) { return new BlockPos(getX(), getY() + n, getZ()); }
    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public net.minecraft.world.phys.Vec3 getCenter() { return new net.minecraft.world.phys.Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5); }
    public BlockPos immutable() { return this; }
    public String toShortString() { return getX() + ", " + getY() + ", " + getZ(); }

    /**
     * Equal only to another BlockPos, unlike Minecraft, where any Vec3i with the same coordinates
     * is equal.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.getX() == getX() && p.getY() == getY() && p.getZ() == getZ(); }
    @Override public int hashCode() { return (getY() + getZ() * 31) * 31 + getX(); }
    /** A position moved in place, for scans that visit many blocks. */
    public static class MutableBlockPos extends BlockPos {
        /**
         * These shadow Vec3i's own fields, which stay zero, so Vec3i's distance methods measure a
         * MutableBlockPos as at the origin.
         */
        private int x, y, z;

        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos set(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }

    @Override public String toString() { return "BlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}"; }
}
