/*
 * A block that creates its block entity through the factory handed to its constructor, so each
 * instance can carry its own block entity type. When a player breaks it, the drops come from
 * mio_icif_block_machine's salvage instead of the normal loot table.
 */
package com.beldaria.singularity_iteration.common.block.batbox;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 储电方块（CESU、MFSU）：由各自的方块实体储存与输送能量。
 */
public class mio_icif_block_energy_storage extends Block implements EntityBlock {
    /**
     * Set once per block instance, and called each time the world needs a new block entity at a
     * position.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> factory;

    public mio_icif_block_energy_storage(BlockBehaviour.Properties properties,
                                         BlockEntityType.BlockEntitySupplier<? extends BlockEntity> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returns whatever the factory builds for this position and state.
        return factory.create(pos, state);
    }

    /** A broken machine drops what MachineSalvage picks. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack tool) {
        // super.playerDestroy is not called, so the loot-table drop, the block-mined stat and the
        // hunger cost of breaking are not applied; only dropSalvage decides what falls.
        mio_icif_block_machine.dropSalvage(level, pos, state, blockEntity);
    }
}
