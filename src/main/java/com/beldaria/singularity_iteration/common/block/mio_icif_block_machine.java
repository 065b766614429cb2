/*
 * A generic block whose behaviour comes from a block entity type supplier and an optional ticker.
 * newBlockEntity and getTicker read the supplier only when called, so the block can be built
 * before entity types are registered. A right-click opens the entity's menu when the entity is a
 * MenuProvider. Breaking runs dropSalvage, which is public and static so that blocks not extending
 * this class can reuse it.
 */
package com.beldaria.singularity_iteration.common.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 机器方块：由其方块实体工作（服务端按 ticker 运行），右键打开方块实体的界面；
 * 被玩家破坏时掉落 {@link MachineSalvage} 选出的东西。
 */
public class mio_icif_block_machine<E extends BlockEntity> extends Block implements EntityBlock {
    /**
     * The supplier is resolved on each use rather than in the constructor.
     */
    private final Supplier<? extends BlockEntityType<E>> type;
    /**
     * A null ticker means the entity is never ticked, because getTicker then returns null even on
     * the server.
     */
    @Nullable
    private final BlockEntityTicker<E> ticker;

    public mio_icif_block_machine(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<E>> type,
                                  @Nullable BlockEntityTicker<E> ticker) {
        super(properties);
        this.type = type;
        this.ticker = ticker;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The unchecked cast holds because type equals this.type, so T is E. Client copies never
        // tick.
        return !level.isClientSide() && type == this.type.get() ? (BlockEntityTicker<T>) ticker : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An entity that offers no menu lets the held item or default handling act instead.
        if (!(level.getBlockEntity(pos) instanceof MenuProvider provider)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            // The position is sent with the open request so the client side can locate the block
            // entity.
            player.openMenu(provider, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack tool) {
        dropSalvage(level, pos, state, blockEntity);
    }

    /**
     * Drops what a broken machine leaves: the machine item carrying its block entity data when
     * MachineSalvage picks the machine itself; otherwise the picked hull, with the machine's stored
     * items dropped beside it so none are lost.
     */
    public static void dropSalvage(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity) {
        // Drops are made only on the server; on the client this does nothing.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        ItemStack machine = new ItemStack(state.getBlock());
        if (blockEntity != null) {
            // Copying the entity's data onto the stack lets a machine that survives whole keep its
            // state.
            blockEntity.saveToItem(machine, level.registryAccess());
        }
        ItemStack salvage = MachineSalvage.salvage(server, state.getBlock());
        // When the salvage pick is the machine's own item, the stack that carries the data is
        // dropped in place of the bare salvage stack.
        if (salvage.is(machine.getItem())) {
            popResource(level, pos, machine);
            return;
        }
        popResource(level, pos, salvage);
        // Here the machine stack is never dropped itself; it only serves as the saved data from
        // which MachineContents reads the stored items.
        for (ItemStack part : MachineContents.of(machine, level.registryAccess())) {
            popResource(level, pos, part);
        }
    }
}
