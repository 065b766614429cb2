// Stand-in for Minecraft's VoxelShape: a block's shape, which the stand-in knows only as a whole block or nothing.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);
    private final boolean full;

    private VoxelShape(boolean full) { this.full = full; }

    public boolean isEmpty() { return !full; }

    /** The top of the shape in the block, 0 to 1; -inf for no shape. */
    public double max(net.minecraft.core.Direction.Axis axis) { return full ? 1.0 : Double.NEGATIVE_INFINITY; }
}
