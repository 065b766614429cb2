// Stand-in for Minecraft's BlockGetter: something that answers block states and block entities by position, and the walk of a line through the blocks it crosses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Visits the blocks the segment from {@code from} to {@code to} crosses, in order, starting with the block
     * holding {@code from}; the first non-null answer of {@code visitor} ends the walk, otherwise {@code onMiss} answers.
     */
    static <C, T> T traverseBlocks(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, C context,
                                   java.util.function.BiFunction<C, BlockPos, T> visitor,
                                   java.util.function.Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        // Unlike Minecraft, the ends are not pulled inward by 1e-7, so a segment ending exactly on
        // a block face also visits the block beyond it.
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // Fraction of the segment to the next block boundary on each axis, and per whole block.
        double stepX = sx == 0 ? Double.MAX_VALUE : sx / dx, stepY = sy == 0 ? Double.MAX_VALUE : sy / dy,
                stepZ = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tX = stepX * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double tY = stepY * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double tZ = stepZ * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        T answer = visitor.apply(context, new BlockPos(x, y, z));
        while (answer == null && (x != endX || y != endY || z != endZ)) {
            if (tX <= tY && tX <= tZ) {
                if (tX > 1) break;
                x += sx;
                tX += stepX;
            } else if (tY <= tZ) {
                if (tY > 1) break;
                y += sy;
                tY += stepY;
            } else {
                if (tZ > 1) break;
                z += sz;
                tZ += stepZ;
            }
            answer = visitor.apply(context, new BlockPos(x, y, z));
        }
        return answer != null ? answer : onMiss.apply(context);
    }
}
