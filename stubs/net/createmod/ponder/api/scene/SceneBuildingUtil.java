// Stand-in for Ponder's SceneBuildingUtil: positions, selections and points in a scene's grid.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class SceneBuildingUtil {
    private final PositionUtil grid = new PositionUtil();
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public PositionUtil grid() { return grid; }
    public SelectionUtil select() { return select; }
    public VectorUtil vector() { return vector; }

    public static final class PositionUtil {
        public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
    }

    public static final class SelectionUtil {
        public Selection position(BlockPos pos) { return position(pos.getX(), pos.getY(), pos.getZ()); }
        public Selection position(int x, int y, int z) { return fromTo(x, y, z, x, y, z); }
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) { return Selection.fromTo(x1, y1, z1, x2, y2, z2); }
    }

    public static final class VectorUtil {
        public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }
        public Vec3 centerOf(int x, int y, int z) { return centerOf(new BlockPos(x, y, z)); }
        /** The middle of the block's top face. */
        public Vec3 topOf(BlockPos pos) { return centerOf(pos).add(0, 0.5, 0); }
        public Vec3 topOf(int x, int y, int z) { return topOf(new BlockPos(x, y, z)); }
        /** The middle of the block's face toward the direction. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return centerOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        }
    }
}
