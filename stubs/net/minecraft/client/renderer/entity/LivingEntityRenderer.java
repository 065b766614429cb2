// Stand-in for Minecraft's LivingEntityRenderer: turns the pose to the body, asks the body's render type (drawing nothing), poses its model for the entity, then runs its layers in order.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected final M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) { this.model = model; }

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    /** The type the body is drawn with; null leaves the body undrawn (its layers still run). */
    protected net.minecraft.client.renderer.RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return net.minecraft.client.renderer.RenderType.entityCutoutNoCull(getTextureLocation(entity));
    }

    /** Turns the pose to the entity's body yaw before the model is posed. */
    protected void setupRotations(T entity, PoseStack pose, float bob, float bodyYaw, float partialTick, float scale) {
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - bodyYaw));
    }

    @Override public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        float headYaw = entity.getYRot() - entityYaw;
        pose.pushPose();
        setupRotations(entity, pose, age, entityYaw, partialTick, 1.0F);
        getRenderType(entity, !entity.isInvisible(), false, entity.hasGlowingTag());
        // Limb swing and amount are always zero here, so limbs never swing; the game takes them
        // from the entity's walk animation.
        model.setupAnim(entity, 0F, 0F, age, headYaw, entity.getXRot());
        for (RenderLayer<T, M> layer : layers) layer.render(pose, buffers, light, entity, 0F, 0F, partialTick, age, headYaw, entity.getXRot());
        pose.popPose();
    }
}
