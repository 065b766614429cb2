// Stand-in for Minecraft's HitResult: what a player aims at, with its kind.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();

    public abstract Vec3 getLocation();
}
