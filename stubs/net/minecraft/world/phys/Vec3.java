// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** The unit vector looking along the pitch and yaw (degrees, as an entity's). */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // This works in double precision with exact sine and cosine, while Minecraft uses floats
        // and its table-based sine, so results differ slightly.
        double y = Math.toRadians(-yaw) - Math.PI, p = Math.toRadians(-pitch);
        return new Vec3(Math.sin(y) * -Math.cos(p), Math.sin(p), Math.cos(y) * -Math.cos(p));
    }
    public static Vec3 atCenterOf(net.minecraft.core.Vec3i v) { return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5); }
    public static Vec3 atLowerCornerOf(net.minecraft.core.Vec3i v) { return new Vec3(v.getX(), v.getY(), v.getZ()); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }
    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 normalize() { double l = length(); return l < 1.0E-4 ? ZERO : scale(1 / l); }
    public Vec3 lerp(Vec3 to, double f) { return new Vec3(x + (to.x - x) * f, y + (to.y - y) * f, z + (to.z - z) * f); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double dot(Vec3 v) { return x * v.x + y * v.y + z * v.z; }
    public Vec3 cross(Vec3 v) { return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x); }
    public double distanceToSqr(Vec3 v) { double dx = v.x - x, dy = v.y - y, dz = v.z - z; return dx * dx + dy * dy + dz * dz; }
    public static Vec3 atBottomCenterOf(net.minecraft.core.Vec3i v) { return new Vec3(v.getX() + 0.5, v.getY(), v.getZ() + 0.5); }
    public double distanceTo(Vec3 v) { return Math.sqrt((v.x - x) * (v.x - x) + (v.y - y) * (v.y - y) + (v.z - z) * (v.z - z)); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
