/*
 * Renders a lathe blank's five-position profile from its texture, both as a flat GUI blit and as
 * 3D item geometry. Each position's state, scaled against the blank's width, sets the height of a
 * centred slice of that position's 24-pixel-wide texture strip. segmentWidth and segmentOffset
 * compute this slice for both paths. renderByItem builds its quads through Face: in GUI context it
 * draws front faces plus a coloured outline. Elsewhere it also draws back, top and bottom faces,
 * the end caps and the step walls between neighbouring positions.
 */
package com.beldaria.singularity_iteration.common.client.lathe;

import com.beldaria.singularity_iteration.common.item.lathe.LatheShapes;
import com.beldaria.singularity_iteration.core.api.item.ILatheItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 把当前纹理并排放到 5 格。
 */
@OnlyIn(Dist.CLIENT)
public final class LatheProfileRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Constants shared with the tooltip: five positions, 24 texture pixels each along the length,
     * and a profile band 32 pixels tall.
     */
    public static final int POSITIONS = 5;
    public static final int SEGMENT_LENGTH = 24;
    public static final int RENDER_WIDTH = 32;

    private static final float SHEET = 256f;
    /**
     * One pixel of the 256-pixel sheet, in UV units.
     */
    private static final float TEXEL = 1f / SHEET;

    // 5 格沿 x 铺开，两端各留 0.03125
    private static final float X0 = 0.03125f; // 8/256 = 0.03125
    /**
     * Five segments of 3/16 plus the two 0.03125 margins fill exactly 0 to 1 along x.
     */
    private static final float SEG = 0.1875f; // 3/16
    private static final float Y_TOP = 0.8125f;
    /**
     * The full 32-pixel band spans 0.625 units downward from Y_TOP, so a full-width slice reaches
     * down to 0.1875.
     */
    private static final float BAND = 0.625f;
    private static final float Z_FRONT = 0.53125f; // 8.5/16
    private static final float Z_BACK = 0.46875f;  // 7.5/16

    // 物品栏外观的描边厚度
    private static final float OUTLINE = 0.03125f;
    /**
     * Lies between the back and front faces, so the larger outline quad stays hidden behind the
     * front face except for its border.
     */
    private static final float Z_OUTLINE = 0.515625f;
    /**
     * Opaque ARGB colours; the cyan one is used when LatheShapes finds a shape for the stack.
     */
    private static final int OUTLINE_COLOR = 0xff4d4d4d;
    private static final int NAMED_OUTLINE_COLOR = 0xff00c8d8;

    public LatheProfileRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    /**
     * Takes the rounded share of RENDER_WIDTH for state out of width. For example, width 8 and
     * state 5 give 32 / 8 · 5 = 20, plus 0.5, truncated to 20; state 3 gives 12. Both render paths
     * return before reaching this when width ≤ 0.
     */
    public static int segmentWidth(int state, int width) {
        return (int) (RENDER_WIDTH / (float) width * state + 0.5f);
    }

    /**
     * Centres the slice in the 32-pixel band, rounding halves up. A width of 20 gives (32 − 20) /
     * 2 = 6, and a width of 13 gives 9.5 + 0.5, truncated to 10.
     */
    public static int segmentOffset(int segWidth) {
        return (int) ((RENDER_WIDTH - segWidth) / 2f + 0.5f);
    }

    /**
     * Blits each position's centred slice from the same spot in the texture. A state equal to the
     * width shows the full 32-pixel strip, and smaller states show a thinner middle strip.
     */
    public static void renderGui(GuiGraphics guiGraphics, ItemStack stack, int x, int y) {
        if (!(stack.getItem() instanceof ILatheItem lathe)) {
            return;
        }

        var texture = lathe.getTexture(stack);
        int[] state = lathe.getCurrentState(stack);
        int width = lathe.getWidth(stack);
        // A missing texture, a non-positive width or fewer than five states draws nothing; states
        // beyond the fifth are ignored.
        if (texture == null || width <= 0 || state.length < POSITIONS) {
            return;
        }

        for (int p = 0; p < POSITIONS; p++) {
            int segWidth = segmentWidth(state[p], width);
            int segOffset = segmentOffset(segWidth);
            guiGraphics.blit(texture, x + SEGMENT_LENGTH * p, y + segOffset, SEGMENT_LENGTH * p, segOffset, SEGMENT_LENGTH, segWidth, (int) SHEET, (int) SHEET);
        }
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (!(stack.getItem() instanceof ILatheItem lathe)) {
            return;
        }

        var texture = lathe.getTexture(stack);
        int[] state = lathe.getCurrentState(stack);
        int width = lathe.getWidth(stack);
        if (texture == null || width <= 0 || state.length < POSITIONS) {
            return;
        }

        // Culling is off, so faces show from either side whatever their winding.
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose pose = poseStack.last();
        boolean gui = displayContext == ItemDisplayContext.GUI;
        // GUI 中只画正面加一圈描边，其余场合画完整方柱
        Face sides = new Face(vertexConsumer, pose, packedLight, packedOverlay, 0xffffffff);
        // Writes to the same buffer as sides, but every vertex carries the outline colour.
        Face ring = new Face(vertexConsumer, pose, packedLight, packedOverlay, LatheShapes.of(stack).isPresent() ? NAMED_OUTLINE_COLOR : OUTLINE_COLOR);

        float[] top = new float[POSITIONS];
        float[] bottom = new float[POSITIONS];
        int[] offset = new int[POSITIONS];
        for (int p = 0; p < POSITIONS; p++) {
            int segWidth = segmentWidth(state[p], width);
            offset[p] = segmentOffset(segWidth);
            // Converts the pixel offset and slice height into model units. For example, offset 6
            // and width 20 give top 0.8125 − 0.625 · 6 / 32 = 0.6953125 and bottom 0.3046875.
            top[p] = Y_TOP - BAND * offset[p] / RENDER_WIDTH;
            bottom[p] = top[p] - BAND * segWidth / RENDER_WIDTH;

            float x0 = X0 + SEG * p;
            float x1 = x0 + SEG;
            float u0 = SEGMENT_LENGTH * p / SHEET;
            float u1 = (SEGMENT_LENGTH * p + SEGMENT_LENGTH) / SHEET;
            float v0 = offset[p] / SHEET;
            // These UVs pick the same slice that renderGui blits; the face is given v1 at its
            // lower y so the texture stays upright.
            float v1 = (offset[p] + segWidth) / SHEET;

            // 这一级挤出成一块完整方柱
            sides.xy(x0, bottom[p], x1, top[p], Z_FRONT, u0, v1, u1, v0, 1);
            if (gui) {
                // The outline grows the front rectangle by OUTLINE on every side; in GUI context
                // the remaining faces of this position are then skipped.
                ring.xy(x0 - OUTLINE, bottom[p] - OUTLINE, x1 + OUTLINE, top[p] + OUTLINE, Z_OUTLINE, u0, v1, u1, v0, 1);
                continue;
            }
            sides.xy(x0, bottom[p], x1, top[p], Z_BACK, u0, v1, u1, v0, -1);
            // The top and bottom faces stretch a one-texel row from the slice's top or bottom edge
            // across the depth.
            sides.xz(x0, x1, top[p], u0, v0, u1, v0 + TEXEL, 1);
            sides.xz(x0, x1, bottom[p], u0, v1 - TEXEL, u1, v1, -1);
        }

        if (gui) {
            return;
        }

        // 两端封口，取端部那一级最外一列像素做封面
        sides.yz(X0, bottom[0], top[0], 0 * SEGMENT_LENGTH, offset[0], top[0], -1);
        // The end caps take column 0 at the left end and, at the right end, column 119, the last
        // column of the fifth position (24 · 5 − 1); each cap spans its own position's height.
        sides.yz(1f - X0, bottom[POSITIONS - 1], top[POSITIONS - 1], 119, offset[POSITIONS - 1], top[POSITIONS - 1], 1);

        // 相邻两级的高度差：台阶的侧壁归较宽那级，从它的纹理取侧棱
        for (int p = 0; p < POSITIONS - 1; p++) {
            float x = X0 + SEG * (p + 1);
            int column = SEGMENT_LENGTH * (p + 1);
            if (top[p] > top[p + 1]) {
                // Slices are centred, so a higher top also means a lower bottom, and both the
                // upper and the lower step wall are needed.
                sides.yz(x, top[p + 1], top[p], column - 1, offset[p], top[p], 1);
                sides.yz(x, bottom[p], bottom[p + 1], column - 1, offset[p], top[p], 1);
            } else if (top[p + 1] > top[p]) {
                sides.yz(x, top[p], top[p + 1], column, offset[p + 1], top[p + 1], -1);
                sides.yz(x, bottom[p + 1], bottom[p], column, offset[p + 1], top[p + 1], -1);
            }
        }

    }

    /**
     * Holds the vertex sink, pose, light, overlay and colour so each quad call passes only
     * geometry; facing sets the sign of the normal along the face's axis.
     */
    private record Face(VertexConsumer vertexConsumer, PoseStack.Pose pose, int packedLight, int packedOverlay, int color) {

        /**
         * xy 平面上的一块面，法线沿 z
         */
        void xy(float x0, float y0, float x1, float y1, float z, float u0, float v0, float u1, float v1, int facing) {
            vertex(x0, y0, z, u0, v0, 0, 0, facing);
            vertex(x1, y0, z, u1, v0, 0, 0, facing);
            vertex(x1, y1, z, u1, v1, 0, 0, facing);
            vertex(x0, y1, z, u0, v1, 0, 0, facing);
        }

        /**
         * 一块水平凸缘，取这一格纹理 24 像素宽的切面条
         */
        void xz(float x0, float x1, float y, float u0, float v0, float u1, float v1, int facing) {
            vertex(x0, y, Z_BACK, u0, v0, 0, facing, 0);
            vertex(x1, y, Z_BACK, u1, v0, 0, facing, 0);
            vertex(x1, y, Z_FRONT, u1, v1, 0, facing, 0);
            vertex(x0, y, Z_FRONT, u0, v1, 0, facing, 0);
        }

        /**
         * 一条竖的侧壁，从 yBottom 到 yTop，取纹理的一列像素
         */
        void yz(float x, float yBottom, float yTop, int column, int anchor, float unitTop, int facing) {
            float u0 = column / SHEET;
            float u1 = u0 + TEXEL;
            // Maps model y back to texture rows within the owning position's slice: yTop equal to
            // unitTop gives row anchor, and each 0.625 units lower adds 32 rows.
            float bandTop = anchor + (unitTop - yTop) / BAND * RENDER_WIDTH;
            float bandBottom = anchor + (unitTop - yBottom) / BAND * RENDER_WIDTH;
            float v0 = bandTop / SHEET;
            float v1 = bandBottom / SHEET;
            vertex(x, yBottom, Z_BACK, u0, v1, facing, 0, 0);
            vertex(x, yBottom, Z_FRONT, u1, v1, facing, 0, 0);
            vertex(x, yTop, Z_FRONT, u1, v0, facing, 0, 0);
            vertex(x, yTop, Z_BACK, u0, v0, facing, 0, 0);
        }

        private void vertex(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
            vertexConsumer.addVertex(this.pose, x, y, z).setColor(color).setUv(u, v).setOverlay(this.packedOverlay).setLight(this.packedLight).setNormal(this.pose, nx, ny, nz);
        }
    }
}
