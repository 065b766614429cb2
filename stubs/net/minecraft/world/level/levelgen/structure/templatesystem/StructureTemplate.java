// Stand-in for Minecraft's StructureTemplate: the position transform (mirror, then a quarter-turn about a pivot).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructureTemplate {
    /** Mirrors the position (LEFT_RIGHT flips z, FRONT_BACK flips x), then turns it about the pivot's column. */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = mirror == Mirror.FRONT_BACK ? -pos.getX() : pos.getX();
        int z = mirror == Mirror.LEFT_RIGHT ? -pos.getZ() : pos.getZ();
        int dx = x - pivot.getX(), dz = z - pivot.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(pivot.getX() - dz, pos.getY(), pivot.getZ() + dx);
            case CLOCKWISE_180 -> new BlockPos(pivot.getX() - dx, pos.getY(), pivot.getZ() - dz);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pivot.getX() + dz, pos.getY(), pivot.getZ() - dx);
            case NONE -> new BlockPos(x, pos.getY(), z);
        };
    }
}
