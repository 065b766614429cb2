/*
 * Puts crops on crop sticks and keeps each stick's crop state in a mio_icif_crop_entity block
 * entity, which every handler here reads or changes. useItemOn picks an action from the held item:
 * a seed item is handed to CropSeedItem.plantFromMachine, a second stick turns an empty stick into
 * a crossing base, and bone meal calls fertilize. useWithoutItem runs for an empty hand, or when
 * no held item matched; it clears a weed or harvests a ripe plant. Breaking the block adds the
 * extra stick and any ripe harvest to the normal drops. Liquid placement is decided wholly by
 * CropWashing.
 */
package com.beldaria.singularity_iteration.common.block.crop;

import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;
import com.beldaria.singularity_iteration.common.crop.CropWashing;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Crop sticks. A seed bag plants on them, a second stick makes them a crossing base, bone meal feeds them; an
 * empty hand harvests a ripe plant or pulls a weed. Liquid poured on them goes through {@link CropWashing}.
 */
public class mio_icif_block_crop_stick extends Block implements EntityBlock, LiquidBlockContainer {
    public mio_icif_block_crop_stick(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each stick gets its own crop entity, which holds the plant and the crossing-base flag
        // that the handlers below read.
        return new mio_icif_crop_entity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker runs only on the server and only for the crop entity type; null leaves client
        // copies unticked. The double cast is needed because the method reference is typed to
        // mio_icif_crop_entity while T is generic.
        return level.isClientSide || type != mio_icif_block_entities.CROP_ENTITY_TYPE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<mio_icif_crop_entity>) mio_icif_crop_entity::tick;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // With no crop entity there is nothing to act on, so default block interaction takes over.
        if (!(level.getBlockEntity(pos) instanceof mio_icif_crop_entity crop)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        boolean done = false;
        if (stack.getItem() instanceof ICropSeedItem) {
            // Planting is left entirely to plantFromMachine; its boolean alone decides whether the
            // click counts, and the call is made on both sides.
            done = CropSeedItem.plantFromMachine(level, crop, stack);
        } else if (stack.is(asItem()) && crop.getPlant() == null && !crop.isHybridBase()) {
            // The flag change and the use of the item happen only on the server, while the client
            // still reports success so the hand swings. A stick only becomes a base when it has no
            // plant and is not already a base.
            if (!level.isClientSide) {
                crop.setHybridBase(true);
                // Players in creative mode keep their stick.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            done = true;
        } else if (stack.is(Items.BONE_MEAL)) {
            // The client cannot know whether fertilize will work, so it assumes success; the
            // server uses up bone meal only when fertilize returns true.
            done = level.isClientSide || crop.fertilize();
            if (done && !level.isClientSide && !player.getAbilities().instabuild) stack.shrink(1);
        }
        // Any other item yields PASS_TO_DEFAULT_BLOCK_INTERACTION, which for the main hand lets
        // useWithoutItem run next, so holding an unrelated item can still harvest.
        return done ? ItemInteractionResult.sidedSuccess(level.isClientSide) : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty stick, or a missing entity, leaves the click to others.
        if (!(level.getBlockEntity(pos) instanceof mio_icif_crop_entity crop) || crop.getPlant() == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The weed check comes first, so a weed is reset rather than harvested even if it also
            // counts as harvestable. Harvest drops pop out at the stick's position, and an unripe
            // plant passes on the server.
            if (crop.getPlant().isWeed(crop)) crop.reset();
            else if (crop.getPlant().isHarvestable(crop)) crop.doHarvest().forEach(drop -> popResource(level, pos, drop));
            else return InteractionResult.PASS;
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The sticks (two on a crossing base), and a ripe plant's harvest. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // The block's normal drops come first, and the crop-specific extras are added after them.
        dropResources(state, level, pos, blockEntity);
        if (blockEntity instanceof mio_icif_crop_entity crop) {
            // A crossing base holds a second stick, so one more stick item is dropped.
            if (crop.isHybridBase()) popResource(level, pos, new ItemStack(asItem()));
            // Only a ripe plant yields its harvest here; an unripe plant adds nothing.
            if (crop.getPlant() != null && crop.getPlant().isHarvestable(crop)) crop.doHarvest().forEach(drop -> popResource(level, pos, drop));
        }
    }

    @Override
    public boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // The answer depends only on CropWashing, whatever the player, position or fluid.
        return CropWashing.canPlaceLiquid();
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        // The block's reply to poured liquid is whatever CropWashing.placeLiquid returns.
        return CropWashing.placeLiquid(level, pos, state, fluid);
    }
}
