// Stand-in for Minecraft's HumanoidArmorLayer: the worn armour drawn on inner and outer humanoid models posed like the parent's (nothing is drawn).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A inner, A outer, ModelManager models) {
        super(renderer);
    }

    /**
     * Draws nothing in this stub, unlike Minecraft, which renders the worn armour.
     */
    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {}
}
