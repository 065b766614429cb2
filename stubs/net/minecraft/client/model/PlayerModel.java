// Stand-in for Minecraft's PlayerModel: the humanoid model with the skin's sleeves, which follow the arms.
package net.minecraft.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart rightSleeve = new ModelPart(PartPose.ZERO, Map.of());
    public final ModelPart leftSleeve = new ModelPart(PartPose.ZERO, Map.of());

    /**
     * Unlike Minecraft's, the legs are left out, so setAllVisible never changes them.
     */
    @Override
    protected List<ModelPart> parts() { return List.of(head, body, rightArm, leftArm, rightSleeve, leftSleeve); }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
    }
}
