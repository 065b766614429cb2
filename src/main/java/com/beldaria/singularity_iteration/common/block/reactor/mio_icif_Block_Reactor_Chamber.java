/*
 * A reactor chamber block with its own mio_icif_reactor_chamber entity. Its neighbourhood is
 * checked by ChamberTopology.checkAndDrop both when it is placed and whenever a neighbour changes.
 * When a player breaks it, it drops what the machine block's dropSalvage picks.
 */
package com.beldaria.singularity_iteration.common.block.reactor;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.blockentity.reactor.mio_icif_reactor_chamber;
import com.beldaria.singularity_iteration.common.reactor.ChamberTopology;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 反应堆仓室：贴着恰好一个反应堆时给它加一列组件槽；放下时与邻居变化时由
 * {@link ChamberTopology} 检查，不贴反应堆或贴着两个的仓室会被破坏掉落。
 */
public class mio_icif_Block_Reactor_Chamber extends Block implements EntityBlock {
    public mio_icif_Block_Reactor_Chamber(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each chamber has its own block entity.
        return new mio_icif_reactor_chamber(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The check runs after super.onPlace, so the chamber is already in the world when its
        // neighbours are examined.
        ChamberTopology.checkAndDrop(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Re-checking on every neighbour change catches a reactor appearing or vanishing beside
        // the chamber after it was placed.
        ChamberTopology.checkAndDrop(level, pos);
    }

    /** A broken chamber drops what MachineSalvage picks. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack tool) {
        // The salvage drop replaces the default drops, so the chamber's own loot is not dropped
        // twice.
        mio_icif_block_machine.dropSalvage(level, pos, state, blockEntity);
    }
}
