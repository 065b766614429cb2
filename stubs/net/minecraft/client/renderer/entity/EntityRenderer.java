// Stand-in for Minecraft's EntityRenderer: draws an entity for the dispatcher's camera when it is in view (nothing is drawn).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** A renderer the dispatcher makes for itself (its player renderers), before it is anyone's. */
    protected EntityRenderer() {
        this.entityRenderDispatcher = null;
    }

    /** Whether the entity is near enough to the camera and in view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // There is no noCulling bypass or half-block margin here, unlike the game.
        return entity.shouldRender(camX, camY, camZ) && frustum.isVisible(entity.getBoundingBox());
    }

    /** The base draws the entity's name tag, which the stand-in does not keep. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
