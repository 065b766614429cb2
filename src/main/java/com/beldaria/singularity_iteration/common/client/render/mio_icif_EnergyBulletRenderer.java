/*
 * Draws an energy bullet as a bolt streak along its direction of travel, on the shared energy-beam
 * render type. The streak grows with age and speed up to a cap that depends on power. BeamFx works
 * out the tail and the camera vector and emits the geometry. The radius shimmers with a sine of
 * age and entity id. Culling is widened by the maximum length, so a streak whose head is off
 * screen still draws.
 */
package com.beldaria.singularity_iteration.common.client.render;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_energy_bullet;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class mio_icif_EnergyBulletRenderer extends EntityRenderer<mio_icif_energy_bullet> {

    public static final ResourceLocation ENERGY_BULLET_TEXTURE = ResourceLocation.fromNamespaceAndPath("mio_icif", "textures/entity/laser.png");
    private static final float MAX_LENGTH = 3.4f;

    public mio_icif_EnergyBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(mio_icif_energy_bullet entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 motion = entity.getDeltaMovement();
        double speed = motion.length();
        // Below this speed the motion cannot be normalised reliably, so a nearly still bullet
        // draws nothing.
        if (speed < 1.0E-4D) return;

        Vec3 dir = motion.scale(1.0D / speed);
        float age = (float) entity.tickCount + partialTicks;
        float power = entity.beamPower();
        // Example: power 1 caps at 3.4 and power 0 at 2.38; at speed 2 and age 0.1 the length is 2
        // × 0.35 = 0.7, and at age 2 it is 4, which is capped to 3.4.
        float visible = Math.min(MAX_LENGTH * (0.70F + 0.30F * power),
                (float) speed * Math.max(0.35F, age));
        // The pose stack is already at the entity's position, so the head sits at the origin and
        // the tail is relative to it.
        Vec3 head = Vec3.ZERO;
        Vec3 tail = BeamFx.tail(entity, head, dir, visible, age, partialTicks);
        // A null tail skips both the bolt and the base renderer call.
        if (tail == null) return;

        Vec3 eye = entityRenderDispatcher.camera.getPosition();
        Vec3 toCamera = BeamFx.toCamera(entity, eye, partialTicks);
        float shimmer = 0.90F + 0.10F * Mth.sin(age * 2.7F + entity.getId());
        float radius = (0.012F + 0.016F * power) * shimmer;
        // A flashScale of 0 still leaves a factor of 0.55, and 1 gives 1.0.
        float flash = 0.55F + 0.45F * FcsClientConfig.flashScale();
        BeamFx.bolt(buffer.getBuffer(SiRenderTypes.ENERGY_BEAM), poseStack.last().pose(),
                head, tail, toCamera, entity.beamColor(), radius, flash);

        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public boolean shouldRender(mio_icif_energy_bullet entity, Frustum frustum, double x, double y, double z) {
        if (!entity.shouldRender(x, y, z)) return false;
        // The box is grown by the longest possible streak so the tail keeps the entity visible
        // after its own box leaves the view.
        return frustum.isVisible(entity.getBoundingBox().inflate(MAX_LENGTH));
    }

    @Override
    public ResourceLocation getTextureLocation(mio_icif_energy_bullet entity) {
        return ENERGY_BULLET_TEXTURE;
    }
}
