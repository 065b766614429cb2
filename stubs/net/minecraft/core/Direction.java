// Stand-in for Minecraft's Direction: the six faces with their unit steps and opposites.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** The yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        // Vertical faces give 0 in this stub; Minecraft gives 270 for them.
        return x == 0 && z == 0 ? 0F : (float) Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-x, z))), 360);
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    public Vec3i getNormal() { return new Vec3i(x, y, z); }

    /** The four horizontal faces, or the two vertical ones. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final java.util.List<Direction> faces;

        Plane(Direction... faces) { this.faces = java.util.List.of(faces); }

        @Override public java.util.Iterator<Direction> iterator() { return faces.iterator(); }
    }

    /** The axis a direction runs along. */
    public enum Axis { X, Y, Z }

    public Axis getAxis() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }
}
