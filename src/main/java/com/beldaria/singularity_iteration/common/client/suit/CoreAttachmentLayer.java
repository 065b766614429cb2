/*
 * Renders extra attachment geometry from the seated frame core of supported armor onto player and
 * armor-stand models. A mod-bus handler adds the layer to each player skin renderer, and to the
 * armor stand renderer when its model is humanoid. Each frame the layer checks the client config,
 * then draw builds one job per HEAD or CHEST stack whose core sits in its own slot. It draws every
 * segment solid, then draws glowing segments again through the emissive eyes layer. A per-entity
 * Motion, held in a static weak map, smooths the solar and thrust drives that feed both segment
 * animation and glow intensity.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.render.CoreAttachmentModel;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;
import com.beldaria.singularity_iteration.core.prefab.item.ArmorFeatureState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Draws the animated core attachments of equipped core-bound armor on players and armor
 * stands: a solid pass, then a glow pass. Only draws when the client config flag is on;
 * {@link #draw} itself is public and ungated.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "mio_icif", bus = EventBusSubscriber.Bus.MOD)
public final class CoreAttachmentLayer<T extends LivingEntity, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    /**
     * Only these two slots are scanned, so draw creates at most two jobs per entity, which is why
     * the job list starts with capacity 2.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST};

    public CoreAttachmentLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Adds a layer to every player skin variant; skin renderers that are not a PlayerRenderer
        // get none.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer r) {
                r.addLayer(new CoreAttachmentLayer<>(r));
            }
        }
        // The armor stand gets the layer only when its model is a HumanoidModel, because begin
        // reads the head, body and arm parts from it.
        if (event.getRenderer(EntityType.ARMOR_STAND) instanceof LivingEntityRenderer<?, ?> r
                && r.getModel() instanceof HumanoidModel<?>) {
            addArmorStand(r);
        }
    }

    /**
     * The unchecked cast binds the wildcard renderer to fresh type parameters so a typed layer can
     * be added; it relies on the caller's humanoid model check.
     */
    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity, M extends HumanoidModel<T>>
    void addArmorStand(LivingEntityRenderer<?, ?> r) {
        ((LivingEntityRenderer<T, M>) r).addLayer(new CoreAttachmentLayer<>((LivingEntityRenderer<T, M>) r));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (!FcsClientConfig.coreAttachments()) return;
        // Passes the parent model as a wildcard HumanoidModel, so draw takes the same arguments
        // whether called from this layer or elsewhere.
        draw((HumanoidModel<?>) this.getParentModel(), pose, buffers, light, entity, partialTick);
    }

    /**
     * time is in seconds; solar and thrust are interpolated drives, already zeroed when solar is
     * switched off or the core is inactive.
     */
    private record Job(CoreAttachmentModel attachment, boolean active, float time,
                       float solar, float thrust) {
    }

    public static void draw(HumanoidModel<?> model, PoseStack pose, MultiBufferSource buffers,
                            int light, LivingEntity entity, float partialTick) {
        List<Job> jobs = null;
        Motion motion = null;

        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            FrameCore core = FrameCores.core(stack);
            // Only a core seated in its own slot gets a visual piece.
            if (core == null || core.slot() != slot
                    || !ArmorFeatureState.isEnabled(stack, "core_visual")) continue;
            // Stacks other than the three supported armors give null and are skipped even if they
            // carry a core.
            String base = baseName(stack.getItem());
            if (base == null) continue;
            // The model key joins core id and armor base, e.g. a core with id x on the quantum
            // chestplate looks up x_quantum_chestplate.
            CoreAttachmentModel attachment = CoreAttachmentModel.get(core.id() + "_" + base);
            if (attachment.isEmpty()) continue;

            // Motion is fetched and advanced only once some attachment will draw, so entities
            // without one never get a map entry.
            if (motion == null) motion = motion(entity, partialTick);
            // Solar cores count as active with no stored energy; any other core needs energy above
            // zero.
            boolean active = core.isSolar() || SuitModules.energy(stack) > 0L;
            boolean solarOn = core.isSolar() && ArmorFeatureState.isEnabled(stack, "core_solar");
            if (jobs == null) jobs = new ArrayList<>(2);
            // Time example: tickCount 40 with partialTick 0.5 gives 40.5 / 20 = 2.025 seconds.
            jobs.add(new Job(attachment, active, (entity.tickCount + partialTick) / 20.0F,
                    solarOn ? motion.solar(partialTick) : 0.0F,
                    active ? motion.thrust(partialTick) : 0.0F));
        }
        if (jobs == null) return; // vanilla wearer: nothing else touches the pose

        // Pass 1 — solids: every visible segment at vanilla depth.
        for (Job job : jobs) {
            VertexConsumer solid = buffers.getBuffer(RenderType.armorCutoutNoCull(job.attachment().texture()));
            for (CoreAttachmentModel.Segment segment : job.attachment().segments()) {
                // begin pushes the pose only when it returns true, so popPose runs only then and
                // the stack stays balanced.
                if (!begin(model, pose, segment, job)) continue;
                // Emissive segments use full brightness instead of world light; color -1 has every
                // bit set, i.e. opaque white with no tint.
                quads(pose, solid, segment.quads(), segment.emissive() ? LightTexture.FULL_BRIGHT : light, -1);
                pose.popPose();
            }
        }

        // Pass 2 — glowing segments through the emissive `eyes` layer; the buffer is fetched
        // only once a segment actually glows.
        for (Job job : jobs) {
            VertexConsumer glowBuffer = null;
            for (CoreAttachmentModel.Segment segment : job.attachment().segments()) {
                float glow = glow(segment, job.time(), job.solar(), job.thrust(), job.active(), entity.getId());
                // Segments at or below 0.02 intensity are dropped before begin, so nothing is
                // pushed and no glow buffer is requested for them.
                if (glow <= 0.02F || !begin(model, pose, segment, job)) continue;
                if (glowBuffer == null) glowBuffer = buffers.getBuffer(RenderType.eyes(job.attachment().texture()));
                // Intensity becomes a grey tint on the texture, e.g. 0.4 gives 102, drawn as
                // 0xFF666666.
                int c = Mth.clamp((int) (glow * 255), 0, 255);
                quads(pose, glowBuffer, segment.quads(), LightTexture.FULL_BRIGHT, FastColor.ARGB32.color(0xFF, c, c, c));
                pose.popPose();
            }
        }
    }

    /** Pushes the pose, moves it to the segment's parent part and animates it. False = skip, nothing pushed. */
    private static boolean begin(HumanoidModel<?> model, PoseStack pose,
                                 CoreAttachmentModel.Segment segment, Job job) {
        ModelPart part = part(model, segment.part());
        // Hidden or skipDraw parts and segments with no quads return false, so attachments vanish
        // along with their vanilla parent part.
        if (part == null || !part.visible || part.skipDraw || segment.quads().length == 0) return false;
        pose.pushPose();
        // Applies the part's current pivot and rotation, so segment coordinates are local to that
        // limb and follow its animation.
        part.translateAndRotate(pose);
        if (segment.anim() != null) animate(pose, segment.anim(), job.time(), job.solar(), job.thrust(), job.active());
        return true;
    }

    /** Attachment model suffix for a supported armor item, or null. */
    @Nullable
    static String baseName(Item item) {
        // Matches by identity against the registered item instances.
        if (item == mio_icif_items_armors.ARMOR_NANO_HELMET.get()) return "nano_helmet";
        if (item == mio_icif_items_armors.ARMOR_QUANTUM_HELMET.get()) return "quantum_helmet";
        if (item == mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get()) return "quantum_chestplate";
        return null;
    }

    @Nullable
    private static ModelPart part(HumanoidModel<?> model, CoreAttachmentModel.Part id) {
        // Maps the attachment's part id onto the live model part of the model passed in.
        return switch (id) {
            case HEAD -> model.head;
            case BODY -> model.body;
            case LEFT_ARM -> model.leftArm;
            case RIGHT_ARM -> model.rightArm;
        };
    }

    /** Rotates the pose about the anim's pivot (in pixels) by an angle taken from its drive. */
    private static void animate(PoseStack pose, CoreAttachmentModel.Anim anim, float time,
                                float solar, float thrust, boolean active) {
        // ACTIVE acts as a 0/1 switch, while SOLAR and THRUST pass through the smoothed 0..1
        // drives.
        float drive = switch (anim.drive()) {
            case SOLAR -> solar;
            case THRUST -> thrust;
            case ACTIVE -> active ? 1.0F : 0.0F;
        };
        // deploy blends from the closed to the open angle by drive; spin example: speed 90 at time
        // 5 gives 450 % 360 = 90 degrees; sweep swings by amplitude times drive over a period in
        // seconds; unknown types give 0.
        float degrees = switch (anim.type()) {
            case "deploy" -> Mth.lerp(drive, anim.closed(), anim.open());
            case "spin" -> drive > 0.0F ? (anim.speed() * time) % 360.0F : 0.0F;
            case "sweep" -> drive * anim.amplitude() * Mth.sin(time * Mth.TWO_PI / anim.period());
            default -> 0.0F;
        };
        // Near-zero angles skip the transform entirely.
        if (Math.abs(degrees) < 0.001F) return;
        // Pixels become block units via /16; translating to the pivot, rotating, then translating
        // back rotates about the pivot rather than the part origin.
        pose.translate(anim.px() / 16.0F, anim.py() / 16.0F, anim.pz() / 16.0F);
        pose.mulPose(new Quaternionf().rotateAxis(degrees * Mth.DEG_TO_RAD, anim.ax(), anim.ay(), anim.az()));
        pose.translate(-anim.px() / 16.0F, -anim.py() / 16.0F, -anim.pz() / 16.0F);
    }

    /**
     * 0..1 emission intensity from the segment's glow mode. Non-emissive segments get
     * a fraction of it.
     */
    private static float glow(CoreAttachmentModel.Segment segment, float time, float solar,
                              float thrust, boolean active, int seed) {
        // Adding the entity id to each sine phase keeps different wearers out of step. Ranges:
        // SOLAR at full drive 0.30..0.80; THRUST at full drive 0.775..1.0; PULSE 0.05..0.85; IDLE
        // a steady 0.4.
        float intensity = switch (segment.glow()) {
            case NONE -> 0.0F;
            case SOLAR -> solar * (0.55F + 0.25F * Mth.sin(time * 1.3F + seed));
            case THRUST -> active ? 0.25F + 0.75F * thrust * (0.85F + 0.15F * Mth.sin(time * 31.0F + seed)) : 0.0F;
            case PULSE -> active ? 0.45F + 0.4F * Mth.sin(time * 2.2F + seed) : 0.0F;
            case IDLE -> active ? 0.4F : 0.0F;
        };
        // Non-emissive segments keep 35%, e.g. IDLE 0.4 becomes 0.14.
        return segment.emissive() ? intensity : intensity * 0.35F;
    }

    /** Each quad packs four vertices as x,y,z,u,v (positions in pixels), then the face
     *  normal at indices 20..22. All vertices get the given color. */
    private static void quads(PoseStack pose, VertexConsumer vc, float[][] quads, int light, int color) {
        // Vertex i reads from index i*5, so the fourth vertex starts at 15; positions are divided
        // by 16 into block units while UVs are used as stored.
        PoseStack.Pose last = pose.last();
        for (float[] q : quads) {
            for (int i = 0; i < 4; i++) {
                int k = i * 5;
                vc.addVertex(last, q[k] / 16.0F, q[k + 1] / 16.0F, q[k + 2] / 16.0F)
                        .setColor(color)
                        .setUv(q[k + 3], q[k + 4])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(last, q[20], q[21], q[22]);
            }
        }
    }

    /**
     * Keyed weakly by entity, so an entry goes away once its entity is garbage collected; being
     * static, it is shared by every layer instance.
     */
    private static final Map<LivingEntity, Motion> MOTION = new WeakHashMap<>();

    private static Motion motion(LivingEntity entity, float partialTick) {
        Motion motionState = MOTION.computeIfAbsent(entity, e -> new Motion());
        motionState.update(entity);
        return motionState;
    }

    /** Drives advanced once per game tick: solar eases toward sunlit (1) or dark (0) by at
        most 0.05 per tick, thrust follows its target with a 0.25 lag per tick. */
    static final class Motion {
        /**
         * The MIN_VALUE sentinel differs from any real tick count, so the first update always
         * runs.
         */
        private int tick = Integer.MIN_VALUE;
        private float solar;
        private float solarO;
        private float thrust;
        private float thrustO;
        /**
         * Makes the first sample snap straight to its targets instead of easing in from zero.
         */
        private boolean first = true;

        void update(LivingEntity entity) {
            // draw can run several times per tick, once per rendered frame; this guard advances
            // the drives only when tickCount changes.
            if (entity.tickCount == tick) return;
            tick = entity.tickCount;
            float solarTarget = sunlit(entity) ? 1.0F : 0.0F;
            float thrustTarget = thrustOf(entity);
            if (first) {
                solarO = solarTarget; solar = solarTarget;
                thrustO = thrustTarget; thrust = thrustTarget;
                first = false;
                return;
            }
            // The O fields keep the previous tick's values so the getters can interpolate between
            // ticks.
            solarO = solar;
            thrustO = thrust;
            // At most 0.05 per tick, so dark to sunlit takes 20 ticks.
            solar += Mth.clamp(solarTarget - solar, -0.05F, 0.05F); // ease, both directions
            // Thrust from 0 toward 1 reads 0.25, then 0.4375, then about 0.578.
            thrust += (thrustTarget - thrust) * 0.25F;              // lag, both directions
        }

        float solar(float partialTick) {
            return Mth.lerp(partialTick, solarO, solar);
        }

        float thrust(float partialTick) {
            return Mth.lerp(partialTick, thrustO, thrust);
        }

        private static boolean sunlit(LivingEntity entity) {
            Level level = entity.level();
            if (level == null) return false;
            // Sky visibility is sampled half a block above eye height.
            BlockPos head = BlockPos.containing(entity.getX(), entity.getEyeY() + 0.5, entity.getZ());
            long time = level.getDayTime() % 24000L;
            // Only day times below 12500 within each 24000 cycle, with no rain, count as sunlit.
            return time < 12500L && !level.isRaining() && level.canSeeSky(head);
        }

        private static float thrustOf(LivingEntity entity) {
            if (entity instanceof Player player) {
                // Jetpack flight or maneuver mode gives full thrust; ability flight gives half.
                if (JetpackFlightController.isFlying(player)
                        || ManeuverModeClient.inManeuver(player)) return 1.0F;
                if (player.getAbilities().flying) return 0.5F;
            }
            // Standing, riding or swimming entities give no thrust; otherwise the vertical change
            // since last tick picks a level: rising above 0.02 gives 0.8, down to a fall of 0.05
            // gives 0.45, faster falls give 0.1.
            if (entity.onGround() || entity.isPassenger() || entity.isInWater()) return 0.0F;
            double dy = entity.getY() - entity.yo;
            return dy > 0.02 ? 0.8F : dy > -0.05 ? 0.45F : 0.1F;
        }
    }
}
