package com.beldaria.singularity_iteration.common.client.builder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * A compact transport drone: a small sci-fi quadcopter with four rotating rotors and a cargo slot
 * beneath. Built from vanilla cubes. It carries a single item in view at the bottom, scaled small
 * to match the drone.
 */
@OnlyIn(Dist.CLIENT)
public final class BuilderDroneModel {
    private BuilderDroneModel() {
    }

    static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/entity/builder_drone.png");
    static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/entity/builder_drone_glow.png");

    /**
     * Unused in this file; render applies its own scale factor.
     */
    static final float SCALE = 0.6F;

    /**
     * Baked lazily on the first render call and then reused. Rendering is client-thread only, so
     * there is no locking.
     */
    private static ModelPart root;
    private static ModelPart[] rotors;

    private static void build() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();
        part.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3F, -1.5F, -3F, 6F, 3F, 6F), PartPose.ZERO);
        part.addOrReplaceChild("canopy", CubeListBuilder.create()
                .texOffs(0, 9).addBox(-2F, 1.5F, -2F, 4F, 1F, 4F), PartPose.ZERO);
        part.addOrReplaceChild("eye", CubeListBuilder.create()
                .texOffs(16, 9).addBox(-1F, -0.5F, -3.4F, 2F, 1F, 1F), PartPose.ZERO);
        // cross arms (an X): one bar at +45° and one at -45°
        part.addOrReplaceChild("arm_a", CubeListBuilder.create()
                .texOffs(0, 14).addBox(-6F, -0.5F, -0.5F, 12F, 1F, 1F),
                PartPose.rotation(0F, (float) Math.PI / 4F, 0F));
        part.addOrReplaceChild("arm_b", CubeListBuilder.create()
                .texOffs(0, 14).addBox(-6F, -0.5F, -0.5F, 12F, 1F, 1F),
                PartPose.rotation(0F, -(float) Math.PI / 4F, 0F));
        // a rotor at each X-arm tip (diagonal)
        float tip = 4.24F; // ≈ 6 / √2
        // One rotor per arm tip, ordered (+,+), (-,+), (+,-), (-,-). Indices with the same parity
        // turn the same way in render.
        float[][] tips = {{tip, tip}, {-tip, tip}, {tip, -tip}, {-tip, -tip}};
        for (int i = 0; i < 4; i++) {
            part.addOrReplaceChild("rotor" + i, CubeListBuilder.create()
                    .texOffs(0, 16).addBox(-2.5F, 0F, -2.5F, 5F, 0.3F, 5F)
                    .texOffs(20, 16).addBox(-0.5F, -1F, -0.5F, 1F, 1F, 1F),
                    PartPose.offset(tips[i][0], 0.6F, tips[i][1]));
        }
        // The 32x32 size must match the texture layout that the texOffs values index into.
        root = LayerDefinition.create(mesh, 32, 32).bakeRoot();
        rotors = new ModelPart[4];
        for (int i = 0; i < 4; i++) {
            rotors[i] = root.getChild("rotor" + i);
        }
    }

    /**
     * Renders the drone at the pivot it hovers around, with a small item below it. The caller is
     * expected to have translated in block units; the model is scaled down around that point.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, int light, float ageTicks,
                              ItemStack cargo, Level level) {
        // Built on first use instead of at load time.
        if (root == null) {
            build();
        }
        // spin the rotors, neighbouring ones in opposite directions
        float spin = ageTicks * 1.9F;
        for (int i = 0; i < 4; i++) {
            // Even rotors spin forward and odd rotors backward, at 1.9 rad per tick.
            rotors[i].yRot = spin * (i % 2 == 0 ? 1F : -1F);
        }

        pose.pushPose();
        // gentle hover bob
        pose.translate(0D, Math.sin(ageTicks * 0.25F) * 0.03F, 0D);
        pose.pushPose();
        // 0.0375 is 0.6 (SCALE) times 1/16, so model pixels become 0.6 of a block pixel.
        pose.scale(0.0375F, 0.0375F, 0.0375F);
        root.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), light, OverlayTexture.NO_OVERLAY);
        // The same geometry is drawn again with the glow texture at full brightness, so the lights
        // ignore world light.
        root.render(pose, buffers.getBuffer(RenderType.eyes(GLOW)), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose(); // hover bob still applies to the cargo

        if (!cargo.isEmpty()) {
            // scale down the item to match the drone and sit it below the body
            pose.translate(0F, -0.22F, 0F);
            pose.scale(0.32F, 0.32F, 0.32F);
            Minecraft.getInstance().getItemRenderer()
                    .renderStatic(cargo, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                            pose, buffers, level, 0);
        }
        pose.popPose();
    }

    /** Draws a thin light beam from this drone to the block it is placing. */
    public static void beam(PoseStack pose, MultiBufferSource buffers, Vec3 from, Vec3 to, float fade) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.lines());
        Matrix4f matrix = pose.last().pose();
        // When from equals to the direction is zero-length, so the normal is zero.
        Vec3 normal = to.subtract(from).normalize();
        // A fade from 0 to 1 maps to alpha 0 to 255. Values outside that range are not clamped.
        int a = (int) (255 * fade);
        consumer.addVertex(matrix, (float) from.x, (float) from.y, (float) from.z)
                .setColor(90, 225, 255, a).setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(matrix, (float) to.x, (float) to.y, (float) to.z)
                .setColor(160, 245, 255, a).setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
