// Stand-in for Minecraft's LevelChunk: one 16x16 column of a level (the level keeps the blocks), with its structure starts and references.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** Whether a missing block entity would be made on lookup; the stand-in makes them with the block, so none is missing. */
    public enum EntityCreationType { CHECK }

    /** The block entities standing in this chunk, by position. */
    public java.util.Map<BlockPos, BlockEntity> getBlockEntities() {
        // A fresh map each call; Minecraft returns the chunk's own live map.
        java.util.Map<BlockPos, BlockEntity> out = new java.util.HashMap<>();
        for (BlockEntity be : level.blockEntitiesView()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == pos.x && p.getZ() >> 4 == pos.z) out.put(p, be);
        }
        return out;
    }

    public BlockState getBlockState(BlockPos at) { return level.getBlockState(at); }

    public BlockEntity getBlockEntity(BlockPos at, EntityCreationType creationType) { return level.getBlockEntity(at); }
}
