/*
 * A workbench block that creates an IndustrialWorkbenchBlockEntity and, on a right-click, opens
 * that entity's menu on the server, passing the block position to the client.
 */
package com.beldaria.singularity_iteration.common.block.producer;

import com.beldaria.singularity_iteration.common.blockentity.producer.IndustrialWorkbenchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The industrial workbench: a crafting grid with its own storage and tool slots, opened by
 * right-click.
 */
public class IndustrialWorkbenchBlock extends Block implements EntityBlock {
    public IndustrialWorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IndustrialWorkbenchBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The result is success even when no workbench entity is present, so a right-click here
        // never falls through to the held item.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof IndustrialWorkbenchBlockEntity workbench) {
            player.openMenu(workbench, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
