/*
 * A reactor generator block built on the generic machine block, with the reactor entity's tick
 * running on the server. When a player places it, that player is recorded as the owner on the
 * reactor entity. When it is replaced by a different block on a server level, reactor.onRemoved
 * runs before the base removal. A right-click never opens anything.
 */
package com.beldaria.singularity_iteration.common.block.generator;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_nuclear_reactor_generator;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 核反应堆发电机方块：放置者成为负责人；运行中被移除时记一次事故并掉落黑匣子。
 * 本切片中它没有界面，组件经自动化（物品能力）放入。
 */
public class mio_icif_Block_Nuclear_Reactor_Generator extends mio_icif_block_machine<mio_icif_nuclear_reactor_generator> {
    public mio_icif_Block_Nuclear_Reactor_Generator(BlockBehaviour.Properties properties) {
        // The base class is given the registered entity type and the entity's static tick, and it
        // runs that tick only on the server.
        super(properties, mio_icif_block_entities.NUCLEAR_REACTOR_GENERATOR, mio_icif_nuclear_reactor_generator::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server and only when the placer is a player. This runs
        // after super, so the block entity already exists at pos.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof mio_icif_nuclear_reactor_generator reactor) {
            reactor.setOwner(player);
        }
    }

    /** No screen in this slice: a right-click passes to the held item. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * state.is(newState.getBlock()) skips mere state changes of this same block. onRemoved runs
     * before super because the base removal takes the block entity away.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof mio_icif_nuclear_reactor_generator reactor) {
            reactor.onRemoved(server);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
