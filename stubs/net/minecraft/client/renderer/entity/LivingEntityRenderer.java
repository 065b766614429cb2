// Stand-in for Minecraft's LivingEntityRenderer: poses its model for the entity, then runs its layers in order.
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

    @Override public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.tickCount + partialTick;
        float headYaw = entity.getYRot() - entityYaw;
        model.setupAnim(entity, 0F, 0F, age, headYaw, entity.getXRot());
        for (RenderLayer<T, M> layer : layers) layer.render(pose, buffers, light, entity, 0F, 0F, partialTick, age, headYaw, entity.getXRot());
    }
}
