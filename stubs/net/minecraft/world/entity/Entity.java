// Stand-in for Minecraft's Entity: identity, level, position, motion, look direction, invulnerability and glowing, and the per-tick hook.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot, yRot;
    private boolean removed;
    private boolean invulnerable;
    private boolean glowing;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 position() { return position; }
    /** The box height: a whole block, as the stand-in collides by whole blocks. */
    public float getBbHeight() { return 1.0F; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean hasGlowingTag() { return glowing; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public double distanceToSqr(net.minecraft.world.phys.Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The horizontal facing of the yaw. */
    public net.minecraft.core.Direction getDirection() {
        net.minecraft.core.Direction[] byYaw = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byYaw[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }
    public void setXRot(float pitch) { xRot = pitch; }
    public void setYRot(float yaw) { yRot = yaw; }

    /** The axis direction of the look: up or down when the pitch is steep, else the horizontal facing of the yaw. */
    public net.minecraft.core.Direction getNearestViewDirection() {
        if (xRot <= -45F) return net.minecraft.core.Direction.UP;
        if (xRot >= 45F) return net.minecraft.core.Direction.DOWN;
        net.minecraft.core.Direction[] byYaw = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byYaw[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return level instanceof net.minecraft.server.level.ServerLevel server ? server.getServer() : null;
    }

    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public void tick() {
        tickCount++;
    }
}
