// Stand-in for Minecraft's LevelAccessor: a level whose blocks can be read and set, and that can play level events.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean isClientSide();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** A sound-and-particle event at the position (1501: lava fizz); the stand-in shows none. */
    void levelEvent(int type, BlockPos pos, int data);
}
