// Stand-in for Minecraft's ModelPart: a baked part with its pose and children (rendering draws nothing).
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    public boolean skipDraw;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose pose, Map<String, ModelPart> children) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {}

    public void copyFrom(ModelPart other) {
        x = other.x; y = other.y; z = other.z;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
    }

    /** Moves the pose to the part's pivot (in sixteenths of a block) and turns it by the part's rotation. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}
