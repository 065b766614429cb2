package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.block.producer.ResinCollectorBlock;
import com.beldaria.singularity_iteration.common.blockentity.producer.ResinCollectorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Visualises the resin in the collector's funnel, all drawn in code:
 * <ul>
 *   <li>the resin fill is a water-still sprite quad tinted to resin, spanning the
 *       funnel opening and rising with the stored count;</li>
 *   <li>after each collection a short ribbon of the water-flow sprite pours into
 *       the pool, plus a spreading dimple on the surface. The stream is timed off
 *       the block entity's last-collect game time and fades out by itself.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class ResinCollectorRenderer implements BlockEntityRenderer<ResinCollectorBlockEntity> {

    /** Game ticks a stream stays visible after a collection. */
    static final int STREAM_TICKS = 60;

    private static final ResourceLocation STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final int RESIN = 0xE0C27A1E;
    private static final int RESIN_STREAM = 0xF0D08A2A;

    public ResinCollectorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ResinCollectorBlockEntity be, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.getLevel() == null) {
            return;
        }
        int count = be.clientCount();
        // since is negative if the stored collect time is ahead of the level clock; the stream
        // check rejects that.
        long since = be.getLevel().getGameTime() - be.clientLastCollect();
        // Long.MIN_VALUE marks that no collection has been seen yet; checked separately since the
        // subtraction would overflow.
        boolean stream = be.clientLastCollect() != Long.MIN_VALUE && since >= 0 && since < STREAM_TICKS;
        if (count <= 0 && !stream) {
            return; // nothing to show: skip the sprite lookups and buffer fetch entirely
        }

        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        TextureAtlasSprite still = atlas.apply(STILL);
        TextureAtlasSprite flow = atlas.apply(FLOW);
        VertexConsumer vc = buffers.getBuffer(RenderType.translucent());

        pose.pushPose();
        // Rotate into the collector's facing and work in block pixels.
        Direction facing = be.getBlockState().hasProperty(ResinCollectorBlock.FACING)
                ? be.getBlockState().getValue(ResinCollectorBlock.FACING) : Direction.WEST;
        // Yaw is measured from WEST, which is also the fallback when the state lacks FACING; the
        // model is authored facing west.
        int yaw = switch (facing) {
            case NORTH -> 90;
            case EAST -> 180;
            case SOUTH -> 270;
            default -> 0;
        };
        // Rotating about the block centre keeps the model inside its own block space.
        pose.translate(0.5, 0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.translate(-0.5, 0, -0.5);
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);

        // Worked range: count 0 gives 4.05 px, count 32 gives 6.0 px, count 64 or more gives 7.95
        // px.
        float level = 4.05f + 3.9f * Math.min(64, count) / 64f; // fill height rises with the count, capped at 64
        if (count > 0) {
            // the funnel pool: one still-sprite quad over the opening
            quad(vc, pose, still, 3, level, 3, 13, level, 3, 13, level, 13, 3, level, 13,
                    RESIN, light, 0f, 1f, 0f);
        }

        if (stream) {
            // Fades in over the first 6 ticks and out over the last 10; e.g. since 3 gives 0.5,
            // since 55 gives 0.5.
            float fade = since < 6 ? since / 6f : since > STREAM_TICKS - 10 ? (STREAM_TICKS - since) / 10f : 1f;
            // Only the alpha byte follows the fade; the RGB of RESIN_STREAM is kept.
            int color = ((int) (0xF0 * Math.max(0f, Math.min(1f, fade))) << 24) | (RESIN_STREAM & 0xFFFFFF);
            float t = ((be.getLevel().getGameTime() % 32) + partial) / 32f; // scroll phase over 32 ticks
            // The tail always ends at least 4.1 px high so it reaches the pool floor even when
            // empty.
            float streamEnd = Math.max(level, 4.1f);
            // the stream, built from three ribbon segments along its path:
            ribbon(vc, pose, flow, 12.5f, 10.4f, 11.2f, 9.9f, color, light, t);     // from the rim
            ribbon(vc, pose, flow, 11.2f, 9.9f, 6.2f, 4.9f, color, light, t);       // middle
            ribbon(vc, pose, flow, 6.2f, 4.9f, 5.6f, streamEnd, color, light, t);   // tail into the pool
            // The dimple sits 0.02 px above the pool to avoid z-fighting with the fill quad.
            if (count > 0) {
                // Radius grows from 0.6 to 1.4 px as the scroll phase t goes 0 to 1, then snaps
                // back.
                float r = 0.6f + 0.8f * t; // dimple spreads as it arrives
                quad(vc, pose, still, 5.6f - r, level + 0.02f, 8f - r, 5.6f + r, level + 0.02f, 8f - r,
                        5.6f + r, level + 0.02f, 8f + r, 5.6f - r, level + 0.02f, 8f + r,
                        (color & 0xFFFFFF) | 0x60000000, light, 0f, 1f, 0f);
            }
        }
        pose.popPose();
    }

    /** One ribbon segment with a top and a bottom face. */
    private static void ribbon(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite,
                               float x0, float y0, float x1, float y1,
                               int color, int light, float t) {
        float z0 = 7.3f;
        float z1 = 8.7f;
        float half = 0.15f;
        // Only a narrow U strip of the flow sprite is used so the ribbon shows a thin stream.
        float u0 = sprite.getU(0.3f);
        float u1 = sprite.getU(0.45f);
        // the V span follows the segment's length in blocks
        float span = (float) Math.hypot(x1 - x0, y1 - y0) / 16f;
        float v0 = sprite.getV(t);
        // V is capped at 1 so sampling never leaves the sprite into neighbouring atlas tiles.
        float v1 = sprite.getV(Math.min(1f, t + span));
        PoseStack.Pose last = pose.last();
        vc.addVertex(last, x0, y0 + half, z0).setColor(color).setUv(u0, v0).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, x0, y0 + half, z1).setColor(color).setUv(u1, v0).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, x1, y1 + half, z1).setColor(color).setUv(u1, v1).setLight(light).setNormal(last, 0f, 1f, 0f);
        vc.addVertex(last, x1, y1 + half, z0).setColor(color).setUv(u0, v1).setLight(light).setNormal(last, 0f, 1f, 0f);
        // The bottom face repeats the corners in reverse order with a downward normal, so the
        // ribbon shows from below as well.
        vc.addVertex(last, x1, y1 - half, z0).setColor(color).setUv(u0, v1).setLight(light).setNormal(last, 0f, -1f, 0f);
        vc.addVertex(last, x1, y1 - half, z1).setColor(color).setUv(u1, v1).setLight(light).setNormal(last, 0f, -1f, 0f);
        vc.addVertex(last, x0, y0 - half, z1).setColor(color).setUv(u1, v0).setLight(light).setNormal(last, 0f, -1f, 0f);
        vc.addVertex(last, x0, y0 - half, z0).setColor(color).setUv(u0, v0).setLight(light).setNormal(last, 0f, -1f, 0f);
    }

    /** One sprite quad; UVs follow the x/z pixel positions of corners 0 and 2. */
    private static void quad(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             int color, int light, float nx, float ny, float nz) {
        PoseStack.Pose last = pose.last();
        float u0 = sprite.getU(x0 / 16f), u1 = sprite.getU(x2 / 16f);
        float v0 = sprite.getV(z0 / 16f), v1 = sprite.getV(z2 / 16f);
        // Corners are emitted 0, 3, 2, 1 so the upward-facing quad winds correctly; UVs follow
        // corners 0 and 2.
        vc.addVertex(last, x0, y0, z0).setColor(color).setUv(u0, v0).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(last, x3, y3, z3).setColor(color).setUv(u0, v1).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(last, x2, y2, z2).setColor(color).setUv(u1, v1).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(last, x1, y1, z1).setColor(color).setUv(u1, v0).setLight(light).setNormal(last, nx, ny, nz);
    }
}
