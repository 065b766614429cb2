// Stand-in for Ponder's Selection: a box of scene positions, corner to corner.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public record Selection(BlockPos min, BlockPos max) {
    static Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
        return new Selection(new BlockPos(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)),
                new BlockPos(Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)));
    }
}
