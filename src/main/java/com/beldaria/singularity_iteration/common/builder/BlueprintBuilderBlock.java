/*
 * Block side of the blueprint builder. It hands the builder's block entity type and tick method to
 * the machine base and records the placing player as owner. On removal it empties the entity's
 * cargo and item slots into the world before the base removal runs.
 */
package com.beldaria.singularity_iteration.common.builder;

import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The blueprint builder: ticks its drones, belongs to whoever places it, drops its cargo and slots when removed. */
public class BlueprintBuilderBlock extends mio_icif_block_machine<BlueprintBuilderBlockEntity> {
    public BlueprintBuilderBlock(BlockBehaviour.Properties properties) {
        super(properties, BuilderRegistry.BUILDER_ENTITY, BlueprintBuilderBlockEntity::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // When anything other than a player places the block, the owner stays unset.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof BlueprintBuilderBlockEntity builder) {
            builder.setOwner(player);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block check skips state-only changes, so nothing drops while the builder
        // remains.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BlueprintBuilderBlockEntity builder) {
            builder.dropCargo(level);
            for (int i = 0; i < builder.getItemHandler().getSlots(); i++) {
                // Each slot's stack drops at the block's centre, and clearContent then empties the
                // entity.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        builder.getItemHandler().getStackInSlot(i));
            }
            builder.clearContent();
        }
        // This runs last because the base removal discards the block entity whose contents are
        // read above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
