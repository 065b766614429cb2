/*
 * Draws a mod station's held suit piece and its glow effects each frame. The piece floats, bobs
 * and spins at full brightness, and two counter-rotating ground rings always show. Only while the
 * station reports it is working does it add a pulsing plane, five tapering beams and, for nano
 * pieces, three rising rings. All motion comes from game time plus partial tick, and every glow
 * shape is added as four-vertex quads to one glow buffer in the piece's colour.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.suit.QuantumModStationBlockEntity;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Matrix4f;

public class QuantumModStationRenderer implements BlockEntityRenderer<QuantumModStationBlockEntity> {

    public QuantumModStationRenderer(BlockEntityRendererProvider.Context context) {}

    // cyan for nano pieces, violet for quantum pieces
    private static final float[] NANO = {0.35f, 0.90f, 1.00f};
    private static final float[] QUANTUM = {0.72f, 0.48f, 1.00f};

    @Override
    public void render(QuantumModStationBlockEntity station, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack suit = station.suit();
        // Both the game time and the item render need the level, so an empty slot or missing level
        // draws nothing.
        if (suit.isEmpty() || station.getLevel() == null) return;
        float time = station.getLevel().getGameTime() + partialTick;
        boolean nano = SuitModules.isNanoPiece(suit);
        float[] c = nano ? NANO : QUANTUM;

        // Suspended, slowly spinning suit piece, rendered full-bright.
        poseStack.pushPose();
        // Bobs 0.03 above and below a height of 0.86, one cycle about every 113 ticks (2π·18).
        poseStack.translate(0.5, 0.86 + Math.sin(time / 18.0) * 0.03, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 1.5f));
        poseStack.scale(0.56f, 0.56f, 0.56f);
        // Passes packed full light instead of packedLight, so the piece ignores surrounding
        // darkness.
        Minecraft.getInstance().getItemRenderer().renderStatic(suit, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, station.getLevel(), 0);
        poseStack.popPose();

        VertexConsumer vc = bufferSource.getBuffer(SiRenderTypes.FIELD_GLOW);
        // This matrix is taken after the suit's transform is popped, so the ground rings sit in
        // unrotated block space.
        Matrix4f m = poseStack.last().pose();
        boolean working = station.isClientWorking();
        // Working spins the rings four times faster (0.06 against 0.015 per tick).
        float spin = time * (working ? 0.06f : 0.015f);

        // ground sigil (always: a quiet idle beacon while waiting)
        ring(vc, m, 0.5f, 0.445f, 0.5f, 0.30f, 0.33f, 12, 0.62f, spin, c, working ? 0.55f : 0.22f);
        // The inner ring turns the opposite way at 1.7 times the speed.
        ring(vc, m, 0.5f, 0.447f, 0.5f, 0.20f, 0.215f, 24, 0.5f, -spin * 1.7f, c, working ? 0.4f : 0.12f);

        if (!working) return;

        // Working: a pulsing glow plane, beams rising to it, and rising rings for nano pieces.
        Direction facing = station.getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING) ? station.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        // Turns about the block centre so the beams face away from the front. North gives -180 +
        // 180 = 0°; south gives 180°.
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() + 180.0f));
        poseStack.translate(-0.5, 0.0, -0.5);
        Matrix4f fm = poseStack.last().pose();

        // Pulses between heights 0.5 and 1.05, cycling every 2π·6 ticks.
        float ry = 0.5f + 0.55f * (0.5f + 0.5f * (float) Math.sin(time / 6.0));
        float rx0 = 0.16f, rx1 = 0.84f, rz0 = 0.16f, rz1 = 0.84f;
        plane(vc, fm, rx0, ry, rz0, rx1, rz1, c, 0.35f);
        float[] px = {0.30f, 0.40f, 0.50f, 0.60f, 0.70f};
        float by = 0.875f, bz = 0.6875f;
        // Beam i starts near the back at x = px[i] and fans out to x = 0.16 + 0.17·i at plane
        // height, so i = 4 lands exactly on rx1 = 0.84.
        for (int i = 0; i < 5; i++)
            beam(vc, fm, px[i], by, bz, rx0 + i * 0.17f, ry, 0.2f, c, 0.32f);

        if (nano) {
            for (int k = 0; k < 3; k++) {
                // Phases are a third apart, and each ring loops every 30 ticks. It climbs from
                // 0.47 to 1.22 as its radius shrinks from 0.36 to 0.28 and its alpha fades to
                // zero.
                float t = (time / 30.0f + k / 3.0f) % 1.0f;
                float y = 0.47f + t * 0.75f;
                float rr = 0.36f - t * 0.08f;
                ring(vc, fm, 0.5f, y, 0.5f, rr - 0.012f, rr, 18, 0.7f, time * 0.04f + k, c, 0.45f * (1.0f - t));
            }
        }
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(QuantumModStationBlockEntity station) {
        return false;
    }

    /** A horizontal segmented ring. {@code fill} < 1 leaves a gap after each segment. */
    private static void ring(VertexConsumer vc, Matrix4f m, float cx, float y, float cz, float r0, float r1, int segments, float fill, float rot, float[] c, float a) {
        // With 12 segments and fill 0.62, each step is 30°: 18.6° is drawn and 11.4° left as a
        // gap.
        float step = (float) (Math.PI * 2.0 / segments);
        for (int i = 0; i < segments; i++) {
            float a0 = rot + i * step;
            float a1 = a0 + step * fill;
            float s0 = (float) Math.sin(a0), c0 = (float) Math.cos(a0);
            float s1 = (float) Math.sin(a1), c1 = (float) Math.cos(a1);
            // Sine maps to x and cosine to z, and each segment's quad runs inner, outer, outer,
            // inner.
            vc.addVertex(m, cx + s0 * r0, y, cz + c0 * r0).setColor(c[0], c[1], c[2], a);
            vc.addVertex(m, cx + s0 * r1, y, cz + c0 * r1).setColor(c[0], c[1], c[2], a);
            vc.addVertex(m, cx + s1 * r1, y, cz + c1 * r1).setColor(c[0], c[1], c[2], a);
            vc.addVertex(m, cx + s1 * r0, y, cz + c1 * r0).setColor(c[0], c[1], c[2], a);
        }
    }

    /**
     * Draws a flat axis-aligned quad at height y.
     */
    private static void plane(VertexConsumer vc, Matrix4f m, float x0, float y, float z0, float x1, float z1, float[] c, float a) {
        vc.addVertex(m, x0, y, z0).setColor(c[0], c[1], c[2], a);
        vc.addVertex(m, x1, y, z0).setColor(c[0], c[1], c[2], a);
        vc.addVertex(m, x1, y, z1).setColor(c[0], c[1], c[2], a);
        vc.addVertex(m, x0, y, z1).setColor(c[0], c[1], c[2], a);
    }

    private static void beam(VertexConsumer vc, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float[] c, float a) {
        // Half-width of the strip, and the top end's alpha is cut to 15% so the beam fades as it
        // rises.
        float w = 0.008f;
        vc.addVertex(m, x0 - w, y0, z0).setColor(c[0], c[1], c[2], a);
        vc.addVertex(m, x0 + w, y0, z0).setColor(c[0], c[1], c[2], a);
        vc.addVertex(m, x1 + w, y1, z1).setColor(c[0], c[1], c[2], a * 0.15f);
        vc.addVertex(m, x1 - w, y1, z1).setColor(c[0], c[1], c[2], a * 0.15f);
    }
}
