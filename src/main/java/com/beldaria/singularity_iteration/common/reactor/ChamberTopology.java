package com.beldaria.singularity_iteration.common.reactor;

import com.beldaria.singularity_iteration.common.block.generator.mio_icif_Block_Nuclear_Reactor_Generator;
import com.beldaria.singularity_iteration.common.block.reactor.mio_icif_Block_Reactor_Chamber;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * A chamber is anchored to exactly one generator beside it. A chamber with no adjacent generator, or with
 * more than one, is broken and dropped.
 */
public final class ChamberTopology {

    private ChamberTopology() {}

    /**
     * Counts the attached generators. A neighbour in an unloaded chunk is not treated as air: when fewer
     * than two generators are confirmed and some neighbour is unloaded, -1 is returned instead.
     */
    public static int nearbyCores(LevelReader world, BlockPos at) {
        int count = 0;
        boolean deferred = false;
        for (Direction facing : Direction.values()) {
            BlockPos neighbour = at.relative(facing);
            // Chunk coordinates are block coordinates shifted right by four, so x = -1 maps to
            // chunk -1, not 0. Checking first keeps the state lookup from touching an unloaded
            // neighbour.
            if (!world.hasChunk(neighbour.getX() >> 4, neighbour.getZ() >> 4)) {
                deferred = true;
                continue;
            }
            if (world.getBlockState(neighbour).getBlock() instanceof mio_icif_Block_Nuclear_Reactor_Generator) {
                count++;
            }
        }
        // One unloaded neighbour can be that second core. When it is, report deferral instead of pretending
        // the chamber is valid.
        return (deferred && count < 2) ? -1 : count;
    }

    public static void checkAndDrop(Level world, BlockPos at) {
        // Only the server thread of a server level may drop blocks, and only while the chamber's
        // own chunk is loaded; anything else returns without change.
        if (!(world instanceof ServerLevel level) || !level.getServer().isSameThread()
                || !level.hasChunk(at.getX() >> 4, at.getZ() >> 4)) return;
        if (!(world.getBlockState(at).getBlock() instanceof mio_icif_Block_Reactor_Chamber)) return;
        int cores = nearbyCores(level, at);
        // Exactly one core keeps the chamber; a deferred count (-1) leaves it alone as well.
        if (cores != 0 && cores <= 1) return;
        world.destroyBlock(at, true);
    }
}
