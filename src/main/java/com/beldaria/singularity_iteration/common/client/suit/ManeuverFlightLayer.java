package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.client.suit.nano.ThrusterFx;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The maneuver-mode rocket rig: four thruster plumes fixed to the arms and legs
 * of the player model, plus the deflection field on the body, all drawn as glow
 * overlays. Plumes grow with each thruster's output and lengthen with the
 * throttle near its top.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ManeuverFlightLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public ManeuverFlightLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Wide and slim players both.
        for (PlayerSkin.Model type : event.getSkins()) {
            // Only player renderers accept this layer; any other renderer returned for a skin type
            // is skipped.
            if (event.getSkin(type) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new ManeuverFlightLayer(renderer));
            }
        }
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partial, float age, float headYaw, float headPitch) {
        // Drawn only in maneuver mode, so the layer costs nothing otherwise.
        if (!ManeuverModeClient.inManeuver(player)) return;
        float[] output = ManeuverModeClient.thrusterOutput(player);
        if (output == null) return;   // no thruster output: nothing to draw
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        VertexConsumer vc = buffers.getBuffer(SiRenderTypes.FIELD_GLOW);
        float time = ManeuverModeClient.visualTime(player);
        // Burn ramps in over the top of the throttle range.
        float burn = Mth.clamp((ManeuverModeClient.throttleOf(player, partial) - 0.72f) / 0.2f, 0f, 1f);
        int id = player.getId();
        // Right arm, left arm, right leg, left leg. Tip offsets are model pixel
        // coordinates / 16.
        thruster(pose, vc, model.rightArm, -1 / 16f, 10.5f / 16f, output[0], time, 0, burn, id);
        thruster(pose, vc, model.leftArm,   1 / 16f, 10.5f / 16f, output[1], time, 1, burn, id);
        thruster(pose, vc, model.rightLeg,  0f,      12.2f / 16f, output[2], time, 2, burn, id);
        thruster(pose, vc, model.leftLeg,   0f,      12.2f / 16f, output[3], time, 3, burn, id);
        // The deflection field rides the body part, like the jets ride the limbs.
        float field = ManeuverModeClient.deflectionField(player, partial);
        // Below this strength the field would be nearly invisible, so no geometry is emitted.
        if (field > 0.02f) {
            pose.pushPose();
            // Drawn in body space so the field follows body rotation; the push and pop keep that
            // transform from leaking into later drawing.
            model.body.translateAndRotate(pose);
            deflectionField(pose.last().pose(), vc, field, time);
            pose.popPose();
        }
    }

    /**
     * One jet: a bright plate at the nozzle, a cone fading out along the plume,
     * shock diamonds on the axis while burning, and the particle jet when
     * thruster effects are enabled.
     */
    private static void thruster(PoseStack pose, VertexConsumer vc, ModelPart part,
                                 float tipX, float tipY, float power,
                                 float time, int seed, float burn, int owner) {
        // Below this output the jet is dark.
        if (power <= 0.02f || !part.visible) return;
        pose.pushPose();
        // Applying the limb transform first puts the nozzle at the animated hand or foot, and
        // makes the plume point along the limb.
        part.translateAndRotate(pose);
        pose.translate(tipX, tipY, 0f);
        Matrix4f m = pose.last().pose();

        // Cheap combustion noise: two incommensurate oscillations, phase-staggered
        // per jet.
        float flicker = 0.85f + 0.15f * (float) Math.sin(time * 37.0f + seed * 1.7)
            * (float) Math.sin(time * 23.0f + seed);
        // The flicker stays within 0.70 to 1.0 because the product of two sines lies in [-1, 1].
        float p = power * flicker;
        float radius = 0.060f + 0.050f * p;     // the nozzle opens with power
        // At full power with full burn the plume is 0.12 + 0.42 + 0.5 = 1.04 blocks long, roughly
        // twice its length without burn.
        float length = 0.120f + 0.420f * p + 0.500f * burn * power;  // burn lengthens the plume
        int seg = 10;

        // Plate at the nozzle plane, a slightly raised inner plate, and a cone
        // whose alpha fades to zero at the plume tip.
        for (int s = 0; s < seg; s++) {
            double a0 = s * Math.PI * 2.0 / seg, a1 = (s + 1) * Math.PI * 2.0 / seg;
            float x0 = (float) Math.cos(a0) * radius, z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, z1 = (float) Math.sin(a1) * radius;
            // Each segment emits eight vertices, read as two quads: the first four form the nozzle
            // plate, the last four the cone to the narrowed tip.
            put(vc, m, 0f, 0f, 0f,            0.90f, 0.97f, 1.0f, 0.85f * p);
            put(vc, m, x0, 0f, z0,            0.35f, 0.75f, 1.0f, 0.35f * p);
            put(vc, m, x1, 0f, z1,            0.35f, 0.75f, 1.0f, 0.35f * p);
            put(vc, m, 0f, 0f, 0f,            0.90f, 0.97f, 1.0f, 0.85f * p);
            put(vc, m, x0 * 0.9f, 0.01f, z0 * 0.9f, 0.50f, 0.80f, 1.0f, 0.55f * p);
            put(vc, m, x1 * 0.9f, 0.01f, z1 * 0.9f, 0.50f, 0.80f, 1.0f, 0.55f * p);
            // The tip vertices are given in reverse order to close the quad; their alpha of zero
            // makes the plume fade out along its length.
            put(vc, m, x1 * 0.2f, length, z1 * 0.2f, 0.20f, 0.45f, 1.0f, 0.0f);
            put(vc, m, x0 * 0.2f, length, z0 * 0.2f, 0.20f, 0.45f, 1.0f, 0.0f);
        }

        boolean fx = FcsClientConfig.thrusterFx();
        // Shock diamonds on the flow axis, shrinking and fading downstream.
        if (burn > 0.02f && fx) {
            for (int i = 0; i < 4; i++) {
                // Four diamonds placed from 36% to 93% of the plume length, each narrower and
                // dimmer than the one before.
                float y = length * (0.36f + 0.19f * i);
                float rr = radius * (0.62f - 0.09f * i);
                float al = burn * power * (0.9f - 0.18f * i)
                    * (0.72f + 0.28f * (float) Math.sin(time * 41.0f + i * 1.3f + seed));
                shockDiamond(vc, m, y, rr, rr * 1.5f, al);
            }
        }

        // Particle jet from the nozzle to the plume tip, in world coordinates.
        if (fx) {
            // The pose matrix yields positions relative to the camera, so the camera position is
            // added back to get world coordinates.
            Vector3f a = m.transformPosition(new Vector3f(0f, 0f, 0f));
            Vector3f b = m.transformPosition(new Vector3f(0f, length, 0f));
            Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // Each jet gets its own key from the owner entity id and the limb index, four per
            // player inside a stride of eight.
            ThrusterFx.jet(owner * 8L + seed,
                new Vec3(a.x + cam.x, a.y + cam.y, a.z + cam.z),
                new Vec3(b.x + cam.x, b.y + cam.y, b.z + cam.z),
                p * (0.7f + 0.5f * burn));
        }

        pose.popPose();
    }

    /** A double cone on the axis: bright at the ring, transparent at both tips. */
    private static void shockDiamond(VertexConsumer vc, Matrix4f m, float y, float radius, float half,
                                     float alpha) {
        int seg = 8;
        for (int s = 0; s < seg; s++) {
            double a0 = s * Math.PI * 2.0 / seg, a1 = (s + 1) * Math.PI * 2.0 / seg;
            float x0 = (float) Math.cos(a0) * radius, z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, z1 = (float) Math.sin(a1) * radius;
            // Each segment emits two quads: a lower one narrowing to y - half and an upper one
            // narrowing to y + half, both transparent at the tip.
            put(vc, m, 0f, y - half, 0f,      0.80f, 0.75f, 1.0f, 0f);
            put(vc, m, x0, y, z0,             1.00f, 0.95f, 1.0f, alpha);
            put(vc, m, x1, y, z1,             1.00f, 0.95f, 1.0f, alpha);
            put(vc, m, 0f, y - half, 0f,      0.80f, 0.75f, 1.0f, 0f);
            put(vc, m, x0, y, z0,             1.00f, 0.95f, 1.0f, alpha);
            put(vc, m, 0f, y + half, 0f,      0.80f, 0.75f, 1.0f, 0f);
            put(vc, m, 0f, y + half, 0f,      0.80f, 0.75f, 1.0f, 0f);
            put(vc, m, x1, y, z1,             1.00f, 0.95f, 1.0f, alpha);
        }
    }

    private static void deflectionField(Matrix4f m, VertexConsumer vc, float power, float time) {
        float apex = -0.95f;
        float tail = 0.80f;
        int rings = 9, seg = 24;
        for (int r = 0; r < rings; r++) {
            float d0 = (tail - apex) * r / rings;
            float d1 = (tail - apex) * (r + 1) / rings;
            // Radius grows with the square root of distance from the apex, which gives a rounded
            // nose instead of a straight cone.
            float rad0 = 0.90f * (float) Math.sqrt(d0 / (tail - apex));
            float rad1 = 0.90f * (float) Math.sqrt(d1 / (tail - apex));
            float y0 = apex + d0, y1 = apex + d1;
            // A brightness wave travels along the cone, and the shell fades
            // toward the tail.
            float flow0 = 0.35f + 0.65f * (float) Math.max(0.0, Math.sin(d0 * 7.5 - time * 9.0f));
            float flow1 = 0.35f + 0.65f * (float) Math.max(0.0, Math.sin(d1 * 7.5 - time * 9.0f));
            float fade0 = 1f - 0.85f * d0 / (tail - apex);
            float fade1 = 1f - 0.85f * d1 / (tail - apex);
            // Alpha is capped at 0.16 of power, so the shell stays faint even when the field is
            // full.
            float a0base = 0.16f * power * fade0 * flow0, a1base = 0.16f * power * fade1 * flow1;
            for (int s = 0; s < seg; s++) {
                double t0 = s * Math.PI * 2 / seg, t1 = (s + 1) * Math.PI * 2 / seg;
                float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                // Hexagonal bias (cosine⁸ of 3θ): six brighter facets around the shell.
                float hex0 = 0.75f + 0.25f * (float) Math.pow(Math.abs(Math.cos(t0 * 3)), 8), hex1 = 0.75f + 0.25f * (float) Math.pow(Math.abs(Math.cos(t1 * 3)), 8);
                // Depth is scaled by 0.75, which flattens the shell front to back to fit the body.
                put(vc, m, c0 * rad0, y0, s0 * rad0 * 0.75f, 0.35f, 0.80f, 1.0f, a0base * hex0);
                put(vc, m, c1 * rad0, y0, s1 * rad0 * 0.75f, 0.35f, 0.80f, 1.0f, a0base * hex1);
                put(vc, m, c1 * rad1, y1, s1 * rad1 * 0.75f, 0.35f, 0.80f, 1.0f, a1base * hex1);
                put(vc, m, c0 * rad1, y1, s0 * rad1 * 0.75f, 0.35f, 0.80f, 1.0f, a1base * hex0);
            }
        }
    }

    /** One coloured vertex, alpha clamped to [0, 1]. */
    private static void put(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                            float r, float g, float b, float a) {
        // Alpha is clamped because the flicker and burn formulas can push it outside [0, 1].
        vc.addVertex(m, x, y, z).setColor(r, g, b, Math.max(0f, Math.min(1f, a)));
    }
}
