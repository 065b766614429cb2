/*
 * Renders the wingman on the player skeleton model but never draws that model itself, so only the
 * armor layer and the core attachment layer show. Each frame, Model.setupAnim builds a target limb
 * pose with WingmanPose from the flight factor, landing blend, combat value and hold type, passes
 * it to WingmanPose.smooth with a per-entity array, and then adds slash, recoil or swing motion
 * before writing the angles onto the parts. setupRotations and setupAnim both scale by
 * flightFactor, so the whole-body lean and the head's counter-tilt grow together.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanPose;
import com.beldaria.singularity_iteration.common.client.suit.CoreAttachmentLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * 僚機渲染。玩家骨骼模型，逐幀重設姿態（由飛行/站立 + 近戰/遠程 + 手持武器推導，
 * 平滑插值）；自身模型不畫，只留圖層。
 */
@OnlyIn(Dist.CLIENT)
public class WingmanRenderer extends HumanoidMobRenderer<WingmanEntity, WingmanRenderer.Model> {

    private static final ResourceLocation UNUSED = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    /** 飛行時身體前傾的上限角（度），依翱翔強度漸入。 */
    static final float MAX_LEAN = 62f;

    public WingmanRenderer(EntityRendererProvider.Context ctx) {
        // The body model is baked from the player layer, so the armor layer's parent model has
        // player proportions; 0.3f is the shadow radius.
        super(ctx, new Model(ctx.bakeLayer(ModelLayers.PLAYER)), 0.3f);
        // 玩家原版盔甲圖層（內層＋外層 humanoid 模型），讓僚機裝備的盔甲渲染出來。
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        addLayer(new CoreAttachmentLayer<WingmanEntity, Model>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(WingmanEntity entity) {
        // 自身模型不畫（getRenderType 回傳 null），此值僅作非空的佔位貼圖。
        return UNUSED;
    }

    /** 自身模型不畫，只留圖層 → 回傳 null 跳過模型渲染。 */
    @Override
    @Nullable
    protected RenderType getRenderType(WingmanEntity entity, boolean visible, boolean invisible, boolean outline) {
        return null;
    }

    /** 飛行時整具身體前傾。 */
    @Override
    protected void setupRotations(WingmanEntity entity, PoseStack pose, float bob, float bodyYaw, float partialTick, float scale) {
        super.setupRotations(entity, pose, bob, bodyYaw, partialTick, scale);
        // Worked example: flight 1 with landBlend 0 gives a 62° lean, and landBlend 0.5 halves it
        // to 31°.
        float lean = MAX_LEAN * flightFactor(entity, partialTick);
        // A standing or landed wingman leaves the pose stack unchanged.
        if (lean <= 0.01f) return;
        // 以軀幹中段為支點前傾
        pose.translate(0, 0.9f * scale, 0);
        pose.mulPose(Axis.XP.rotationDegrees(-lean));
        pose.translate(0, -0.9f * scale, 0);
    }

    /** 翱翔姿態因子：飛行強度 × 未落地。供 Model 推姿態與 setupRotations 前傾共用。 */
    static float flightFactor(WingmanEntity e, float partialTick) {
        // Example: flight 0.8 and landBlend 0.25 give 0.8 × 0.75 = 0.6.
        return e.flight(partialTick) * (1f - e.landBlend(partialTick));
    }

    /** 模型逐幀重設各肢體旋轉角，再疊加動態動畫。 */
    public static final class Model extends HumanoidModel<WingmanEntity> {
        /** 各具身上次算出的姿態，供插值平滑。 */
        private final Map<WingmanEntity, float[]> poses = new WeakHashMap<>();

        public Model(ModelPart root) {
            super(root);
        }

        @Override
        public void setupAnim(WingmanEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            // 關閉原版攻擊擺臂，由我們完整接管手臂旋轉
            float savedAttack = attackTime;
            attackTime = 0f;
            // Passing limbSwing and limbSwingAmount as 0 also stops the vanilla walk cycle on the
            // arms and legs.
            super.setupAnim(entity, 0f, 0f, ageInTicks, netHeadYaw, headPitch);
            // The restore is needed because WingmanPose.swing reads attackTime further down.
            attackTime = savedAttack;

            // ageInTicks is tickCount plus the partial tick, so the difference is the partial
            // tick. Example: 120.4 − 120 = 0.4, clamped into 0..1.
            float pt = Mth.clamp(ageInTicks - entity.tickCount, 0f, 1f);
            float fly = flightFactor(entity, pt);
            float land = entity.landBlend(pt);
            float air = 1f - land;

            boolean leftHanded = entity.getMainArm() == HumanoidArm.LEFT;
            boolean bladeHeld = SlashBladeResharpedBridge.isBlade(entity.getMainHandItem());
            WingmanPose.Hold hold = WingmanPose.holdOf(entity.getMainHandItem(), bladeHeld);
            // 緩慢擺動幅度（弧度），隨離地程度漸入。
            float swing = Mth.sin(ageInTicks * 0.08f) * 0.05f * air;

            float pitch = headPitch * Mth.DEG_TO_RAD, yaw = netHeadYaw * Mth.DEG_TO_RAD;
            // The last argument is the current body lean in radians, the same MAX_LEAN × fly that
            // setupRotations applies.
            float[] target = WingmanPose.base(hold, leftHanded, fly, air, entity.combat(pt),
                    swing, pitch, yaw, fly * MAX_LEAN * Mth.DEG_TO_RAD);
            // The first frame for an entity gets a zero-filled array, which smooth then updates in
            // place.
            float[] cur = poses.computeIfAbsent(entity, e -> new float[7]);
            WingmanPose.smooth(cur, target, ageInTicks);

            float bodyYawAnim = 0f;
            // Blade holds get only the slash animation and keep bodyYawAnim at 0. Ranged holds add
            // recoil before the swing, and every other hold gets only the swing.
            switch (hold) {
                case BLADE -> WingmanPose.slash(target, entity.slashKind(), entity.slashProgress(pt));
                case RANGED -> {
                    WingmanPose.recoil(target, leftHanded, entity.recoil(pt));
                    bodyYawAnim = WingmanPose.swing(target, leftHanded, attackTime, pitch);
                }
                default -> bodyYawAnim = WingmanPose.swing(target, leftHanded, attackTime, pitch);
            }
            // Target slots 0–2 are the right arm's x/y/z rotation and slots 3–5 are the left
            // arm's.
            rightArm.xRot = target[0]; rightArm.yRot = target[1]; rightArm.zRot = target[2];
            leftArm.xRot  = target[3]; leftArm.yRot  = target[4]; leftArm.zRot  = target[5];
            // 自然晃動（持刀時除外）。
            if (hold != WingmanPose.Hold.BLADE) {
                AnimationUtils.bobModelPart(rightArm, ageInTicks, 1f);
                AnimationUtils.bobModelPart(leftArm, ageInTicks, -1f);
            }

            body.yRot = bodyYawAnim;
            // The shoulder pivots sit on a 5-unit circle so they follow the body twist. At yaw 0
            // the right arm is at x = −5 and the left at x = 5, with z = 0.
            rightArm.z = Mth.sin(bodyYawAnim) * 5f; rightArm.x = -Mth.cos(bodyYawAnim) * 5f;
            leftArm.z  = -Mth.sin(bodyYawAnim) * 5f; leftArm.x  =  Mth.cos(bodyYawAnim) * 5f;
            // 腿部隨擺動輕晃，翱翔時趨向固定角度。
            rightLeg.xRot = Mth.lerp(fly, swing, 0.1f) * air;
            leftLeg.xRot  = Mth.lerp(fly, -swing, 0.1f) * air;
            rightLeg.yRot = 0;  // 不內外八字
            leftLeg.yRot  = 0;

            // 雙腿左右對稱微張，離地時張開略多
            rightLeg.zRot = 0.03f * air + 0.01f;
            leftLeg.zRot = -rightLeg.zRot;

            // 抵銷部分身體前傾，讓頭部較正視前方
            head.xRot -= fly * Mth.DEG_TO_RAD * MAX_LEAN * 0.6f;
            // 同步帽子層與頭部
            hat.copyFrom(head);
        }
    }
}
