/*
 * Renders the blueprint builder's block entity. When the builder has bounds and is previewing or
 * running, it draws a pulsing hologram of that box in block-local coordinates: an outline, grid
 * lines across the faces, and translucent double-sided faces in the glow render type. Drone
 * drawing is always handed to BuilderDroneView afterwards. The render bounds are widened and
 * off-screen rendering is enabled so large boxes stay visible, and small static helpers resolve
 * cached cargo item stacks and turn a pose toward a horizontal direction.
 */
package com.beldaria.singularity_iteration.common.client.builder;

import com.beldaria.singularity_iteration.common.builder.BlueprintBuilderBlockEntity;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * 藍圖建造器方塊實體渲染：預覽或運行中時畫範圍 bbox 的全息線框、格線與半透明面，
 * 並交由 {@link BuilderDroneView} 渲染無人機。
 */
@OnlyIn(Dist.CLIENT)
public class BlueprintBuilderRenderer implements BlockEntityRenderer<BlueprintBuilderBlockEntity> {

    public BlueprintBuilderRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(BlueprintBuilderBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Without a level there is no game time, so neither the hologram nor the drones are drawn.
        if (be.getLevel() == null) return;
        BlockPos origin = be.getBlockPos();
        // Adding the partial tick keeps the pulse and drone motion smooth between ticks.
        double gameTime = be.getLevel().getGameTime() + partialTick;

        AABB box = be.bounds();
        if (box != null && (be.preview() || be.running())) {
            // bounds() is in world coordinates while the pose stack sits at the block origin.
            // Example: with the origin at x 100, a box minX of 102 becomes 2.
            hologram(poseStack, buffer, box.move(-origin.getX(), -origin.getY(), -origin.getZ()),
                    (float) gameTime);
        }
        // Drones are drawn even when there is no box or the builder is idle.
        BuilderDroneView.render(be, poseStack, buffer, origin, gameTime, partialTick);
    }

    /** bbox 線框 + 格線 + 半透明發光面。 */
    private static void hologram(PoseStack pose, MultiBufferSource buffer, AABB box, float gt) {
        // The pulse swings between 0.4 and 0.7 with a period of 2π/0.12 ≈ 52 ticks.
        float pulse = 0.55F + 0.15F * (float) Math.sin(gt * 0.12F);
        VertexConsumer lines = buffer.getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(pose, lines, box, 0.35F, 0.85F, 1.0F, 0.9F * pulse);
        // 大 bbox（> 32 格）每 4 格畫一條格線，小 bbox 每格一條。
        lines = buffer.getBuffer(RenderType.lines());
        Matrix4f m = pose.last().pose();
        double sx = box.getXsize(), sy = box.getYsize(), sz = box.getZsize();
        // Example: a 40×10×20 box has a largest side over 32, so a line goes every 4 blocks, while
        // a box with a 32-block largest side gets one every block.
        int st = Math.max(sx, Math.max(sy, sz)) > 32 ? 4 : 1;
        // Line alpha ranges from 36 to 63 out of 255 as the pulse moves.
        int la = (int) (90 * pulse);
        // Starting at st and stopping below the size skips the box edges, which the outline
        // already draws. These lines run along Z on the bottom and top faces.
        for (int i = st; i < sx; i += st) {
            line(lines, pose, m, box.minX + i, box.minY, box.minZ, box.minX + i, box.minY, box.maxZ, la);
            line(lines, pose, m, box.minX + i, box.maxY, box.minZ, box.minX + i, box.maxY, box.maxZ, la);
        }
        for (int i = st; i < sz; i += st) {
            line(lines, pose, m, box.minX, box.minY, box.minZ + i, box.maxX, box.minY, box.minZ + i, la);
            line(lines, pose, m, box.minX, box.maxY, box.minZ + i, box.maxX, box.maxY, box.minZ + i, la);
        }
        // Each height step draws a ring around the four vertical sides.
        for (int i = st; i < sy; i += st) {
            line(lines, pose, m, box.minX, box.minY + i, box.minZ, box.maxX, box.minY + i, box.minZ, la);
            line(lines, pose, m, box.minX, box.minY + i, box.maxZ, box.maxX, box.minY + i, box.maxZ, la);
            line(lines, pose, m, box.minX, box.minY + i, box.minZ, box.minX, box.minY + i, box.maxZ, la);
            line(lines, pose, m, box.maxX, box.minY + i, box.minZ, box.maxX, box.minY + i, box.maxZ, la);
        }
        // 六個面的半透明發光 overlay
        VertexConsumer overlay = buffer.getBuffer(SiRenderTypes.FIELD_GLOW);
        // Face alpha stays faint, between 10 and 18.
        int fa = (int) (26 * pulse);
        // The bottom and top faces come first, then the two Z faces; sideX covers the two X faces.
        face(overlay, m, box.minX, box.minY, box.minZ, box.maxX, box.minY, box.maxZ, fa, true);
        face(overlay, m, box.minX, box.maxY, box.minZ, box.maxX, box.maxY, box.maxZ, fa, true);
        face(overlay, m, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.minZ, fa, false);
        face(overlay, m, box.minX, box.minY, box.maxZ, box.maxX, box.maxY, box.maxZ, fa, false);
        sideX(overlay, m, box.minX, box, fa);
        sideX(overlay, m, box.maxX, box, fa);
    }

    private static void line(VertexConsumer vc, PoseStack pose, Matrix4f m,
                             double x0, double y0, double z0, double x1, double y1, double z1, int a) {
        // The lines render type takes the normal as the segment direction, so it is normalised
        // here.
        float nx = (float) (x1 - x0), ny = (float) (y1 - y0), nz = (float) (z1 - z0);
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero-length segment would divide by zero, so it is skipped.
        if (len < 1e-4F) return;
        nx /= len; ny /= len; nz /= len;
        vc.addVertex(m, (float) x0, (float) y0, (float) z0).setColor(90, 210, 255, a).setNormal(pose.last(), nx, ny, nz);
        vc.addVertex(m, (float) x1, (float) y1, (float) z1).setColor(90, 210, 255, a).setNormal(pose.last(), nx, ny, nz);
    }

    private static void face(VertexConsumer vc, Matrix4f m, double x0, double y0, double z0,
                             double x1, double y1, double z1, int a, boolean horizontal) {
        // Horizontal quads lie at y0 and span X and Z, ignoring y1. Vertical quads lie at z0 and
        // span X and Y, ignoring z1.
        float[][] v = horizontal
                ? new float[][]{{(float) x0, (float) y0, (float) z0}, {(float) x1, (float) y0, (float) z0},
                {(float) x1, (float) y0, (float) z1}, {(float) x0, (float) y0, (float) z1}}
                : new float[][]{{(float) x0, (float) y0, (float) z0}, {(float) x1, (float) y0, (float) z0},
                {(float) x1, (float) y1, (float) z0}, {(float) x0, (float) y1, (float) z0}};
        quad(vc, m, v, a);
    }

    private static void sideX(VertexConsumer vc, Matrix4f m, double x, AABB b, int a) {
        quad(vc, m, new float[][]{{(float) x, (float) b.minY, (float) b.minZ}, {(float) x, (float) b.minY, (float) b.maxZ},
                {(float) x, (float) b.maxY, (float) b.maxZ}, {(float) x, (float) b.maxY, (float) b.minZ}}, a);
    }

    /** 四邊形正反兩面各畫一次。 */
    private static void quad(VertexConsumer vc, Matrix4f m, float[][] v, int a) {
        // Emitting the corners forward and then in reverse gives both windings, so the face shows
        // from either side under back-face culling.
        for (int i = 0; i < 4; i++)
            vc.addVertex(m, v[i][0], v[i][1], v[i][2]).setColor(70, 190, 255, a);
        for (int i = 3; i >= 0; i--)
            vc.addVertex(m, v[i][0], v[i][1], v[i][2]).setColor(70, 190, 255, a);
    }

    /** 投影範圍可超出方塊本身，離屏時仍渲染。 */
    @Override
    public boolean shouldRenderOffScreen(BlueprintBuilderBlockEntity be) {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    /** 渲染範圍以方塊為中心向外擴張，涵蓋投影。 */
    @Override
    public AABB getRenderBoundingBox(BlueprintBuilderBlockEntity be) {
        // A unit block box inflated by 66 spans from −66 to +67 blocks around the builder on each
        // axis.
        return new AABB(be.getBlockPos()).inflate(66.0);
    }

    /** 物品 id → 物品堆（快取）；空/不可解析 → 空堆。 */
    static ItemStack cargo(String itemId) {
        // Null or empty ids return EMPTY without touching the cache.
        if (itemId == null || itemId.isEmpty()) return ItemStack.EMPTY;
        // Unparseable ids are cached as EMPTY too, and the cache is never cleared. An id that
        // parses but is not registered resolves to the item registry's default entry.
        return CARGO.computeIfAbsent(itemId, id -> {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            return rl == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(rl));
        });
    }

    /**
     * A single static cache is shared across every builder.
     */
    private static final Map<String, ItemStack> CARGO = new HashMap<>();

    /** 水平方向 → yaw 角（度）。 */
    static float yaw(Vec3 dir) {
        // Example: a direction (0, 0, −1) gives atan2(0, 1) = 0°, and (1, 0, 0) gives −90°.
        return (float) Math.toDegrees(Math.atan2(-dir.x, -dir.z));
    }

    /** 依方向的水平分量轉向；水平分量近乎為零時不轉。 */
    static void face(PoseStack pose, Vec3 dir) {
        // The 1e-4 limit is on the squared horizontal length, i.e. 0.01 blocks. Below it the yaw
        // would be meaningless, as for a straight-up direction.
        if (dir.horizontalDistanceSqr() > 1e-4) pose.mulPose(Axis.YP.rotationDegrees(yaw(dir)));
    }

}
