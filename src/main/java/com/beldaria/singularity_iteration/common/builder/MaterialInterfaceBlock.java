/*
 * Block side of the material interface. It creates the block entity, opens that entity's menu when
 * the block is used without an item, and on removal drops each stack of its container before the
 * base removal discards the entity.
 */
package com.beldaria.singularity_iteration.common.builder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The material interface: a chest the builder's drones take from; its contents drop when it is removed. */
public class MaterialInterfaceBlock extends Block implements EntityBlock {
    public MaterialInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MaterialInterfaceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, and the empty writer sends no extra data to the client.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MaterialInterfaceBlockEntity mi) {
            player.openMenu(mi, buf -> {});
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MaterialInterfaceBlockEntity mi) {
            for (int i = 0; i < mi.container().getContainerSize(); i++) {
                // removeItemNoUpdate takes each stack out of its slot before it is dropped, so the
                // container is left empty.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, mi.container().removeItemNoUpdate(i));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
