// Stand-in for Minecraft's WorldBorder: the square border around the world's centre, at the default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Centre and size never change here; Minecraft's border can be moved and resized.
     */
    private final double centerX, centerZ, size = 5.9999968E7;

    public WorldBorder() { this(0, 0); }
    public WorldBorder(double centerX, double centerZ) { this.centerX = centerX; this.centerZ = centerZ; }

    public boolean isWithinBounds(double x, double z) {
        return x >= centerX - size / 2 && x < centerX + size / 2 && z >= centerZ - size / 2 && z < centerZ + size / 2;
    }

    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX() + 0.5, pos.getZ() + 0.5); }
}
