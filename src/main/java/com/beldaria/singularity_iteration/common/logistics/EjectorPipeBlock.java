/*
 * Declares a block with one of six facings, taken from the placing player's look, whose block
 * entity does the pipe's work on a server-side tick. The block keeps no buffer of its own. It
 * creates the entity, hands the server ticker to it, and asks it to drop its contents when a
 * different block replaces it.
 */
package com.beldaria.singularity_iteration.common.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Ejector pipe: takes items and fluid in from behind and fires them out of its front face
 * ({@link #FACING}), which is where the placing player looks.
 */
public class EjectorPipeBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public EjectorPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state starts facing north until placement sets the real direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getNearestLookingDirection can return up or down as well as the four horizontals, so a
        // pipe may point vertically.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EjectorPipeBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and neither does any type other than the ejector's entity
        // type; the double cast only adapts the method reference to the generic T the caller asked
        // for.
        return !level.isClientSide() && type == LogisticsRegistry.EJECTOR_ENTITY.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<EjectorPipeBlockEntity>) EjectorPipeBlockEntity::serverTick
                : null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The buffered items drop when the pipe goes; a state change of the pipe itself keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EjectorPipeBlockEntity pipe) {
            // This runs before super.onRemove, which removes the block entity once the block
            // changes, so the buffer is still there to drop.
            pipe.dropContents(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
