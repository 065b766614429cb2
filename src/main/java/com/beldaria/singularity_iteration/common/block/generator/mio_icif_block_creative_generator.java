/*
 * A creative generator block with an ACTIVE state property, backed by a
 * mio_icif_creative_generator block entity. getTicker has no client-side check, so the entity's
 * tick runs on both sides whenever the type matches. A right-click opens the entity's menu only
 * for players that allowed accepts, and other players get PASS. Breaking it reuses the machine
 * block's dropSalvage.
 */
package com.beldaria.singularity_iteration.common.block.generator;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 创造能量发电机方块：创造模式或管理员玩家可打开界面调整速率。
 */
public class mio_icif_block_creative_generator extends Block implements EntityBlock {
    /** 正在发电。 */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public mio_icif_block_creative_generator(BlockBehaviour.Properties properties) {
        super(properties);
        // The block is placed inactive by default.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    /** Only players in creative mode or with operator rights may open and change the generator. */
    public static boolean allowed(Player player) {
        // A player qualifies through creative mode, or through a permission level of 2 or above.
        return player.isCreative() || player.hasPermissions(2);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE must be declared here; otherwise the setValue call in the constructor would
        // throw.
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new mio_icif_creative_generator(pos, state);
    }

    /** A broken machine drops what MachineSalvage picks. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack tool) {
        // This replaces the default drop path entirely, so the block's own loot is not dropped as
        // well.
        mio_icif_block_machine.dropSalvage(level, pos, state, blockEntity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the base machine block, this does not test level.isClientSide, so the ticker is
        // returned on clients too.
        return type == mio_icif_block_entities.CREATIVE_GENERATOR_ENTITY_TYPE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<mio_icif_creative_generator>) mio_icif_creative_generator::tick
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!allowed(player)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof mio_icif_creative_generator generator) {
            // The menu opens on the server, and pos is written to the buffer for the client-side
            // menu to use.
            player.openMenu(generator, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
