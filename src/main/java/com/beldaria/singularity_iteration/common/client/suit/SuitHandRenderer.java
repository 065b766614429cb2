/*
 * Replaces the first-person arm render when the worn chest item is one of the mapped suit
 * chestplates. The handler resolves a cached baked model by chest name, poses the player
 * renderer's own model so one arm and its sleeve are visible, draws the skin arm and sleeve, then
 * draws up to two tinted armor layers on that arm and cancels the event. The model belongs to the
 * renderer and is shared, so posing must happen before any arm part is rendered. Any early return
 * leaves the event uncancelled and the vanilla arm draws instead.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.render.BakedArmorModel;
import com.beldaria.singularity_iteration.common.suit.SuitPalette;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;

/**
 * First-person arms for the worn suit chestplate. Chestplates with baked arm geometry
 * (see {@code BAKED_CHESTS}) get their armor layers drawn over the player's own arm and
 * sleeve, replacing the vanilla arm render. Runs at LOWEST priority on
 * {@link RenderArmEvent} and leaves already-cancelled events alone.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class SuitHandRenderer {

    private SuitHandRenderer() {}

    /** Our armor chests that ship baked arm geometry. */
    private static final Map<ResourceLocation, String> BAKED_CHESTS = Map.of(
            id("armor/item_armor_nano_chestplate"), "nano_chestplate",
            id("armor/item_armor_quantum_chestplate"), "quantum_chestplate",
            id("armor/item_armor_advanced_quantum_chestplate"), "advanced_quantum_chestplate",
            id("armor/item_armor_heavy_quantum_chestplate"), "heavy_quantum_chestplate");
    /**
     * Lazily filled per chest name by computeIfAbsent, so each baked model is built on the first
     * frame it is needed and reused after that.
     */
    private static final Map<String, BakedArmorModel> MODELS = new HashMap<>();

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mio_icif", path);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderArm(RenderArmEvent event) {
        // At LOWEST priority every other handler has already run, and one that cancelled the arm
        // keeps this from drawing over it.
        if (event.isCanceled()) return;
        AbstractClientPlayer player = event.getPlayer();
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.isEmpty()) return;
        // Registry keys outside the four mapped chestplates give null here and fall back to the
        // vanilla arm.
        String name = BAKED_CHESTS.get(BuiltInRegistries.ITEM.getKey(chest.getItem()));
        if (name == null) return;

        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Only a PlayerRenderer exposes the PlayerModel, whose arm part carries the player's slim
        // or wide shape.
        if (!(dispatcher.getRenderer(player) instanceof PlayerRenderer renderer)) return;
        BakedArmorModel baked = MODELS.computeIfAbsent(name,
                n -> new BakedArmorModel(id("armor_models/" + n + ".json")));
        Map<String, float[][]> geometry = baked.geometry();
        // Empty geometry returns before anything is posed or drawn, leaving the event uncancelled.
        if (geometry.isEmpty()) return;

        boolean right = event.getArm() == HumanoidArm.RIGHT;
        // Pose this player's own model so the arm keeps its slim/wide shape.
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        ModelPart arm = right ? model.rightArm : model.leftArm;
        ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
        poseFirstPersonArm(model, player, right);

        var pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        var skin = player.getSkin().texture();
        // The skin arm goes in a solid buffer and the sleeve in a translucent one, both using the
        // transforms set by poseFirstPersonArm.
        arm.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
        if (sleeve.visible) {
            sleeve.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        }

        String base = "textures/models/armor/" + name;
        // Layer 0 is the base texture and layer 1 the overlay texture; a tint of 0 skips that
        // layer, and only layer 0 may get the foil glint.
        for (int layer = 0; layer < 2; ++layer) {
            int tint = SuitPalette.tint(chest, layer);
            if (tint == 0) continue;
            var tex = SuitPalette.texture(chest, base, layer == 1);
            VertexConsumer buf = ItemRenderer.getArmorFoilBuffer(buffers, RenderType.armorCutoutNoCull(tex),
                    layer == 0 && chest.hasFoil());
            // Geometry is drawn relative to the posed arm part, so the armor follows the arm; the
            // side picks the right_arm or left_arm entry.
            BakedArmorModel.draw(pose, buf, arm, geometry.get(right ? "right_arm" : "left_arm"),
                    light, OverlayTexture.NO_OVERLAY, tint);
            // Hand geometry is extra and is drawn only while the client config enables hand armor
            // in first person.
            if (FcsClientConfig.handArmorFirstPerson()) {
                BakedArmorModel.draw(pose, buf, arm, geometry.get(right ? "right_hand" : "left_hand"),
                        light, OverlayTexture.NO_OVERLAY, tint);
            }
        }
        // Cancelling stops the vanilla arm from drawing a second time under the armor.
        event.setCanceled(true);
    }

    /**
     * Reset the shared player model into the first-person arm pose: only the held side's
     * arm + sleeve are visible, with no held-item pose and the arm pitch zeroed.
     */
    static void poseFirstPersonArm(PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player, boolean right) {
        // Hiding every part first means only the one arm and sleeve made visible below take part
        // in rendering.
        model.setAllVisible(false);
        ModelPart arm = right ? model.rightArm : model.leftArm;
        ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
        arm.visible = true;
        sleeve.visible = player.isModelPartShown(
                right ? PlayerModelPart.RIGHT_SLEEVE
                      : PlayerModelPart.LEFT_SLEEVE);
        // Animate from a zeroed, idle model.
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        model.attackTime = 0f;
        model.crouching = false;
        model.swimAmount = 0f;
        // Runs the model's animation setup with zero limb swing, age and head angles.
        FirstPersonArm.run(() -> model.setupAnim(player, 0f, 0f, 0f, 0f, 0f));
        // The arm pitch is zeroed after setupAnim, and the sleeve then copies the arm so both stay
        // aligned.
        arm.xRot = 0f;
        sleeve.copyFrom(arm);
    }
}
