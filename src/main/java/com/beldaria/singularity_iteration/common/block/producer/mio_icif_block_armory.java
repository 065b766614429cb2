/*
 * A machine block for the Armory whose entity type comes from ArmoryRegistry and whose server
 * ticker is mio_icif_armory.tick. The placing player is recorded as owner, and useWithoutItem
 * always passes.
 */
package com.beldaria.singularity_iteration.common.block.producer;

import com.beldaria.singularity_iteration.common.armory.ArmoryRegistry;
import com.beldaria.singularity_iteration.common.armory.mio_icif_armory;
import com.beldaria.singularity_iteration.common.block.mio_icif_block_machine;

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

/** The Armory block: its placer owns it. Its management panel is not in this slice: a right-click passes to the held item. */
public class mio_icif_block_armory extends mio_icif_block_machine<mio_icif_armory> {
    public mio_icif_block_armory(BlockBehaviour.Properties properties) {
        // The entity type is supplied by ArmoryRegistry, not by mio_icif_block_entities as for the
        // other machines.
        super(properties, ArmoryRegistry.ARMORY_ENTITY, mio_icif_armory::tick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is set only on the server and only for a player placer; it runs after super,
        // so the entity exists.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof mio_icif_armory armory) {
            armory.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Overriding this keeps the base class from opening a menu, even if the entity provides
        // one.
        return InteractionResult.PASS;
    }
}
