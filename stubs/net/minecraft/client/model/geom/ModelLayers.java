// Stand-in for Minecraft's ModelLayers: the vanilla layers the project bakes (the player's body and armour); all are humanoid.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    private ModelLayers() {}

    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");

    /** A baked humanoid: head, hat, body, arms and legs at their pivots. */
    public static ModelPart humanoid() {
        return new ModelPart(PartPose.ZERO, Map.of(
                "head", new ModelPart(PartPose.ZERO, Map.of()),
                "hat", new ModelPart(PartPose.ZERO, Map.of()),
                "body", new ModelPart(PartPose.ZERO, Map.of()),
                "right_arm", new ModelPart(PartPose.offset(-5, 2, 0), Map.of()),
                "left_arm", new ModelPart(PartPose.offset(5, 2, 0), Map.of()),
                "right_leg", new ModelPart(PartPose.offset(-1.9F, 12, 0), Map.of()),
                "left_leg", new ModelPart(PartPose.offset(1.9F, 12, 0), Map.of())));
    }
}
