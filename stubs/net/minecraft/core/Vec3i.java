// Stand-in for Minecraft's Vec3i: an immutable integer vector.
package net.minecraft.core;

public class Vec3i {
    /**
     * Distances read these fields directly, unlike Minecraft, which reads getX, getY and getZ.
     */
    private final int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int distManhattan(Vec3i other) {
        return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    public double distSqr(Vec3i o) { double dx = o.x - x, dy = o.y - y, dz = o.z - z; return dx * dx + dy * dy + dz * dz; }
    public boolean closerThan(Vec3i o, double distance) { return distSqr(o) < distance * distance; }
}
