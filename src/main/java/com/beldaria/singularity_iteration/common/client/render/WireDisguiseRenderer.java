/*
 * Draws wire block entities whose block state has DISGUISED set, using the game's block render
 * dispatcher. Each frame it reads DISGUISED and FOAMLOGGED from the current block state and
 * returns early unless the wire is disguised. Otherwise it draws up to two full block models at
 * the block's origin: first the stored disguise block's default state, but only when the wire is
 * foamlogged, and then the wire state itself. registerAll binds the same renderer factory to every
 * wire block entity type, so all tiers, insulated or not, go through this one path.
 */
package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.block.wire.mio_icif_block_wire;
import com.beldaria.singularity_iteration.common.blockentity.mio_icif_wire;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Renders disguised wires: when foamlogged and a disguise block is stored,
 * that block is rendered as a full model, followed by the wire block state itself.
 *
 * When NOT disguised, renders nothing.
 */
public class WireDisguiseRenderer implements BlockEntityRenderer<mio_icif_wire> {

    /**
     * Taken once from the provider context; renderSingleBlock on it draws a whole block state as
     * its baked model into the supplied buffers.
     */
    private final BlockRenderDispatcher blockRenderer;

    public WireDisguiseRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(mio_icif_wire blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = blockEntity.getLevel();
        // A block entity with no level has nothing to draw against, so it is skipped.
        if (level == null) return;

        BlockState wireState = blockEntity.getBlockState();
        // If the block at this position is not a wire block, nothing is drawn and the wire
        // properties below are never read.
        if (!(wireState.getBlock() instanceof mio_icif_block_wire)) return;

        // hasProperty is checked before getValue so a state without the property is read as false
        // instead of throwing; the same holds for FOAMLOGGED.
        boolean disguised = wireState.hasProperty(mio_icif_block_wire.DISGUISED)
                && wireState.getValue(mio_icif_block_wire.DISGUISED);
        boolean foamlogged = wireState.hasProperty(mio_icif_block_wire.FOAMLOGGED)
                && wireState.getValue(mio_icif_block_wire.FOAMLOGGED);

        // No disguise — nothing to do
        if (!disguised) return;

        // Paired with popPose below so the caller gets the stack back balanced; nothing is
        // translated in between, so both models land on the same block origin.
        poseStack.pushPose();

        // Render the disguise block as a full 3D model
        // Skip if foamlogged but no disguise block is stored
        if (foamlogged && blockEntity.hasDisguise()) {
            // Even when hasDisguise is true, a null or air result is filtered out below and only
            // the wire model is drawn.
            Block disguisedBlock = blockEntity.getDisguisedBlock();
            if (disguisedBlock != null && disguisedBlock != Blocks.AIR) {
                // Only the default state is used, so properties such as facing are not applied;
                // the disguise always renders in its default orientation.
                BlockState disguisedState = disguisedBlock.defaultBlockState();
                blockRenderer.renderSingleBlock(disguisedState, poseStack,
                        bufferSource, packedLight, packedOverlay);
            }
        }

        // Render the disguised wire BlockState itself
        blockRenderer.renderSingleBlock(wireState, poseStack,
                bufferSource, packedLight, packedOverlay);

        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        // Visible up to 64 blocks away
        return 64;
    }

    /**
     * Register this renderer for all 10 wire BlockEntityTypes.
     */
    public static void registerAll(EntityRenderersEvent.RegisterRenderers event) {
        // Each wire type needs its own call; a type left out here gets no renderer, and its
        // disguise is never drawn.
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_LV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_MV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_HV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_EV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_IV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_LuV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_ISOLATION_LV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_ISOLATION_MV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_ISOLATION_HV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
        event.registerBlockEntityRenderer(
                mio_icif_block_entities.WIRE_ISOLATION_EV_ENTITY_TYPE.get(),
                WireDisguiseRenderer::new);
    }
}
