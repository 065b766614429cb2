/*
 * A reactor coolant injector block, generic over the injector entity type so that several injector
 * kinds can share it, with every variant ticking through AbstractReactorCoolantInjector.tick. It
 * adds a horizontal FACING and an ACTIVE property to the block state. Placement turns the front
 * toward the player. When the block is replaced by a different block, the injector drops its
 * reserve before the base removal.
 */
package com.beldaria.singularity_iteration.common.block.producer;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.blockentity.producer.AbstractReactorCoolantInjector;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * 反应堆冷却注入器方块：正面朝向放置者，背面贴着反应堆或仓室；注入时 ACTIVE。
 * 方块移除时储备冷却剂散落在地。
 */
public class mio_icif_block_reactor_coolant_injector<E extends AbstractReactorCoolantInjector> extends mio_icif_block_machine<E> {
    /**
     * Only the four horizontal directions are allowed.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** 正在注入。 */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public mio_icif_block_reactor_coolant_injector(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<E>> type) {
        super(properties, type, AbstractReactorCoolantInjector::tick);
        // Both properties need defaults, here north and inactive, or states built without them
        // would be incomplete.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal look direction is reversed, so a player looking north places an
        // injector facing south, with its front toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // dropReserve runs before super removes the entity; a state change within the same block
        // keeps the reserve.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AbstractReactorCoolantInjector injector) {
            injector.dropReserve(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
