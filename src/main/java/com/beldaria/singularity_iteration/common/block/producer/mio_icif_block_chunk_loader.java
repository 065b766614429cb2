/*
 * A machine block for the chunk loader, with a server ticker from mio_icif_chunk_loader. The
 * placing player becomes the owner. When the block is replaced by a different block,
 * loader.onBroken runs before the base removal. A right-click always passes.
 */
package com.beldaria.singularity_iteration.common.block.producer;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_chunk_loader;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;

import net.minecraft.core.BlockPos;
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
 * 区块加载器方块：放置者成为主人；方块被移除时加载器交还它的区块。本切片中它没有界面。
 */
public class mio_icif_block_chunk_loader extends mio_icif_block_machine<mio_icif_chunk_loader> {
    public mio_icif_block_chunk_loader(BlockBehaviour.Properties properties) {
        super(properties, mio_icif_block_entities.CHUNK_LOADER_ENTITY_TYPE, mio_icif_chunk_loader::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set on the server and only for player placers, after super has placed the
        // entity.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof mio_icif_chunk_loader loader) {
            loader.setOwner(player);
        }
    }

    /** The loader has no screen of its own in this slice: a right-click passes to the held item. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Same-block state changes are ignored. Unlike the reactor block, there is no server-side
        // check here, so onBroken is also called on clients. It must run before super removes the
        // entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof mio_icif_chunk_loader loader) {
            loader.onBroken();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
