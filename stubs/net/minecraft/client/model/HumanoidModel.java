// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs as posed parts; setupAnim turns the head and swings the limbs.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public enum ArmPose { EMPTY }

    public final ModelPart head = new ModelPart(PartPose.ZERO, Map.of());
    public final ModelPart body = new ModelPart(PartPose.ZERO, Map.of());
    public final ModelPart rightArm = new ModelPart(PartPose.offset(-5, 2, 0), Map.of());
    public final ModelPart leftArm = new ModelPart(PartPose.offset(5, 2, 0), Map.of());
    public final ModelPart rightLeg = new ModelPart(PartPose.offset(-1.9F, 12, 0), Map.of());
    public final ModelPart leftLeg = new ModelPart(PartPose.offset(1.9F, 12, 0), Map.of());
    public ArmPose rightArmPose = ArmPose.EMPTY, leftArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    protected List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg); }

    public void setAllVisible(boolean visible) { for (ModelPart part : parts()) part.visible = visible; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        rightArm.xRot = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightLeg.xRot = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(limbSwing * 0.6662F + Math.PI) * 1.4F * limbSwingAmount;
    }
}
