// Stand-in for Minecraft's HumanoidModel: head (with its hat), body, arms and legs as posed parts of a baked layer; setupAnim turns the head and swings the limbs.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public enum ArmPose { EMPTY }

    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose rightArmPose = ArmPose.EMPTY, leftArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    /** The humanoid's parts at their usual pivots. */
    public HumanoidModel() { this(net.minecraft.client.model.geom.ModelLayers.humanoid()); }

    /** The parts of a baked humanoid layer. */
    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightLeg, leftLeg); }

    /**
     * The hat is left as it was here; Minecraft's setAllVisible sets it too.
     */
    public void setAllVisible(boolean visible) { for (ModelPart part : parts()) part.visible = visible; }

    /**
     * Only the head turn and limb swing are posed here; Minecraft's also applies crouching,
     * swimming, arm poses and attack, and copies the head pose to the hat.
     */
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
