/*
 * Draws client-side laser blast effects: start validates a detonation, records it in a shared list
 * of at most six and fires an opening particle burst. The event handlers on this class are
 * registered on the first call to start, so nothing runs before the first blast. Each client tick
 * ages every blast, spawns trailing particles and drops expired ones. Each frame the world
 * renderer draws glows, a column, haze and shockwave rings from age plus partial tick, while GUI
 * and camera handlers add a screen flash and shake. Every handler calls bind first, so changing or
 * leaving the level empties the list.
 */
package com.beldaria.singularity_iteration.common.client;

import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side visuals of a laser blast: particles, billboarded glows, a
 * column and shockwave rings in the world, plus a screen flash and camera
 * shake for the player.
 */
@OnlyIn(Dist.CLIENT)
public final class LaserBlastFx {
    /**
     * Not instantiable; all state lives in static fields shared by the event handlers.
     */
    private LaserBlastFx() {
    }

    /**
     * When the list is full, start discards the oldest blast before adding a new one.
     */
    private static final int MAX_BLASTS = 6;
    /**
     * Ticks a blast is kept. It is removed once age passes this, after the last visual (the haze)
     * has faded at about t = 96.
     */
    private static final int LIFE = 100;

    /**
     * Both texture ids are filled at runtime by textures(), not loaded from resource files.
     */
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "runtime/laser_blast_glow");
    private static final ResourceLocation RING =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "runtime/laser_blast_ring");

    /**
     * Ordered oldest first, which is why start removes index 0 when full.
     */
    private static final List<Blast> BLASTS = new ArrayList<>();
    private static boolean registered;
    /**
     * True once both procedural textures are registered, so they are built only once.
     */
    private static boolean textures;
    /**
     * Level the blasts in BLASTS belong to; bind clears the list when the current level differs,
     * including when it becomes null.
     */
    private static ClientLevel boundLevel;

    /**
     * One detonation. Age counts ticks since start and is advanced by onClientTick; rendering uses
     * age plus partial tick.
     */
    private static final class Blast {
        final Vec3 center;
        final float radius;
        final boolean visible;
        /**
         * Seven puffs, each {x offset, y offset, z offset, size factor}: within 0.6 radius
         * horizontally, up to 0.3 radius high, sized 0.5 to 0.8 radius.
         */
        final double[][] haze;
        /**
         * Seeded generator shared by the opening burst and the per-tick particles, so equal seeds
         * give the same layout.
         */
        final Random random;
        int age;

        Blast(Vec3 center, float radius, boolean visible, long seed) {
            this.center = center;
            this.radius = radius;
            this.visible = visible;
            this.random = new Random(seed);
            this.haze = new double[7][];
            for (int i = 0; i < haze.length; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double d = random.nextDouble() * 0.6 * radius;
                haze[i] = new double[]{Math.cos(a) * d, random.nextDouble() * 0.3 * radius,
                        Math.sin(a) * d, 0.5 + random.nextDouble() * 0.3};
            }
        }
    }

    /**
     * Ignores non-finite coordinates and strength outside (0, 100]; a NaN strength fails the
     * !(strength > 0) test. It is also ignored without a level or player.
     */
    public static void start(double x, double y, double z, float strength) {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || !(strength > 0.0F) || strength > 100.0F) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (!registered) {
            NeoForge.EVENT_BUS.register(LaserBlastFx.class);
            registered = true;
        }
        // Binding before adding keeps a blast from an earlier level out of the list.
        bind(mc.level);
        Vec3 center = new Vec3(x, y, z);
        // The flash only counts if nothing blocks the view ray towards the
        // blast; the ray is capped at 160 blocks.
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 view = center.subtract(eye);
        // For a blast 200 blocks away, the ray stops at 160 blocks, so visible is true when those
        // first 160 blocks are clear.
        Vec3 end = view.length() > 160.0 ? eye.add(view.normalize().scale(160.0)) : center;
        boolean visible = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, mc.player))
                .getType() == HitResult.Type.MISS;
        if (BLASTS.size() == MAX_BLASTS) {
            BLASTS.remove(0);
        }
        // Radius is strength × 1.3 clamped to 4..40: strength 2 gives 4, strength 10 gives 13,
        // strength 50 gives 40. The seed mixes the bits of x and z with the game time.
        Blast blast = new Blast(center, Mth.clamp(strength * 1.3F, 4.0F, 40.0F), visible,
                Double.doubleToLongBits(x) ^ (Double.doubleToLongBits(z) * 31L) ^ mc.level.getGameTime());
        BLASTS.add(blast);
        burst(mc, blast);
    }

    private static void bind(ClientLevel level) {
        if (boundLevel != level) {
            BLASTS.clear();
            boundLevel = level;
        }
    }

    /**
     * Factor applied to particle counts: MINIMAL cuts the 90 opening rays to 18.
     */
    private static float particleScale(Minecraft mc) {
        return switch (mc.options.particles().get()) {
            case ALL -> 1.0F;
            case DECREASED -> 0.5F;
            case MINIMAL -> 0.2F;
        };
    }

    private static void add(ClientLevel level, ParticleOptions type, Vec3 at, double vx, double vy, double vz) {
        // Every particle uses the force flag, so distance culling of particles is asked not to
        // drop them.
        level.addParticle(type, /* force */ true, at.x, at.y, at.z, vx, vy, vz);
    }

    private static void burst(Minecraft mc, Blast b) {
        ClientLevel level = mc.level;
        Random r = b.random;
        float k = particleScale(mc);
        // Particle speed grows with radius: radius 24 gives 1.0, radius 4 gives about 0.17.
        float speed = b.radius / 24.0F;
        // Initial shock and flashes.
        add(level, ParticleTypes.SONIC_BOOM, b.center.add(0.0, 0.5, 0.0), 0.0, 0.0, 0.0);
        add(level, ParticleTypes.FLASH, b.center, 0.0, 0.0, 0.0);
        add(level, ParticleTypes.FLASH, b.center.add(0.0, b.radius * 0.25, 0.0), 0.0, 0.0, 0.0);
        // Rays thrown outward, mostly upward.
        for (int i = 0; i < 90 * k; i++) {
            // The y part is |gaussian| × 0.7 + 0.1, always positive, so no ray is thrown downward.
            Vec3 dir = new Vec3(r.nextGaussian(), Math.abs(r.nextGaussian()) * 0.7 + 0.1, r.nextGaussian()).normalize();
            Vec3 v = dir.scale((0.35 + r.nextDouble() * 0.55) * speed);
            add(level, ParticleTypes.END_ROD, b.center, v.x, v.y, v.z);
        }
        // Volume: sparks throughout the cloud.
        for (int i = 0; i < 70 * k; i++) {
            Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize();
            // Sparks start within half the radius and keep moving outward along the same
            // direction.
            Vec3 at = b.center.add(dir.scale(r.nextDouble() * b.radius * 0.5));
            Vec3 v = dir.scale(0.2 * speed);
            add(level, ParticleTypes.ELECTRIC_SPARK, at, v.x, v.y, v.z);
        }
        // Base: smoke rising in a ring around the centre.
        for (int i = 0; i < 18 * k; i++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            double d = (0.3 + r.nextDouble() * 0.5) * b.radius;
            // Smoke starts 0.3 to 0.8 radius out and 0.2 above the centre, rising 0.05 to 0.12 per
            // tick.
            Vec3 at = b.center.add(Math.cos(a) * d, 0.2, Math.sin(a) * d);
            add(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, at, 0.0, 0.05 + r.nextDouble() * 0.07, 0.0);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Binding before the null check means leaving a world still clears the list. While paused,
        // ages do not advance, so the visuals freeze.
        bind(mc.level);
        if (mc.level == null || BLASTS.isEmpty() || mc.isPaused()) {
            return;
        }
        float k = particleScale(mc);
        for (Blast b : BLASTS) {
            b.age++;
            // Particles stop after 22 ticks, but age keeps counting so rendering continues until
            // LIFE.
            if (b.age > 22) {
                continue;
            }
            Random r = b.random;
            // The spark area widens with age: age 1 reaches 0.33 radius, age 22 reaches 0.96
            // radius.
            double reach = b.radius * (0.3 + 0.03 * b.age);
            // Sparks over a growing radius.
            for (int i = 0; i < 5 * k; i++) {
                double a = r.nextDouble() * Math.PI * 2.0;
                double d = r.nextDouble() * reach;
                add(mc.level, ParticleTypes.ELECTRIC_SPARK,
                        b.center.add(Math.cos(a) * d, r.nextDouble() * 1.5, Math.sin(a) * d),
                        r.nextGaussian() * 0.08, 0.05, r.nextGaussian() * 0.08);
            }
            // Rays drifting down from above the centre during the first ticks.
            if (b.age < 14 && r.nextFloat() < 0.8F * k) {
                add(mc.level, ParticleTypes.END_ROD,
                        b.center.add(r.nextGaussian() * 0.6, b.radius * (0.4 + r.nextDouble()), r.nextGaussian() * 0.6),
                        r.nextGaussian() * 0.04, -0.05, r.nextGaussian() * 0.04);
            }
        }
        // A blast is removed in the tick its age reaches 101.
        BLASTS.removeIf(b -> b.age > LIFE);
    }

    // ---------- Rendering ----------

    /** Builds the soft glow and ring textures procedurally, once. */
    private static void textures(Minecraft mc) {
        // Textures are built on the first frame that has blasts to draw.
        if (textures) {
            return;
        }
        // Glow brightness is (1 − r²)·exp(−3.2 r²) over the normalised distance from the centre.
        // The centre is about 255, r² = 0.5 gives about 25, and the edge and beyond give 0.
        var glow = new NativeImage(64, 64, false);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                double dx = (x - 31.5) / 31.5, dy = (y - 31.5) / 31.5;
                double r2 = dx * dx + dy * dy;
                int v = (int) (255 * Math.max(0.0, 1.0 - r2) * Math.exp(-r2 * 3.2));
                glow.setPixelRGBA(x, y, 0xFF000000 | (v << 16) | (v << 8) | v);
            }
        }
        // The ring is a sharp Gaussian band at r = 0.84 plus a faint wide one at 0.62, capped at 1
        // and zero outside the unit circle. At r = 0.84 the sum is about 1.07, which gives 255.
        var ring = new NativeImage(128, 128, false);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                double dx = (x - 63.5) / 63.5, dy = (y - 63.5) / 63.5;
                double r = Math.sqrt(dx * dx + dy * dy);
                double band = Math.exp(-Math.pow((r - 0.84) / 0.07, 2.0))
                        + 0.18 * Math.exp(-Math.pow((r - 0.62) / 0.22, 2.0));
                int v = (int) (255 * Math.min(1.0, band) * (r < 1.0 ? 1 : 0));
                ring.setPixelRGBA(x, y, 0xFF000000 | (v << 16) | (v << 8) | v);
            }
        }
        // The flag is set only after both textures are registered.
        mc.getTextureManager().register(GLOW, new DynamicTexture(glow));
        mc.getTextureManager().register(RING, new DynamicTexture(ring));
        textures = true;
    }

    /**
     * Cubic ease-out: 0.5 maps to 0.875. Inputs past 1 stay at 1, so sizes stop growing.
     */
    private static float easeOut(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        bind(mc.level);
        if (mc.level == null || BLASTS.isEmpty()) {
            return;
        }
        textures(mc);
        Vec3 camera = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Billboard basis from this frame's camera rotation, so quads always face the camera.
        Vector3f right = new Vector3f(1, 0, 0).rotate(event.getCamera().rotation());
        Vector3f up = new Vector3f(0, 1, 0).rotate(event.getCamera().rotation());
        PoseStack pose = event.getPoseStack();
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // === Core glow + column + haze (glow texture) ===
        RenderType additive = RenderType.eyes(GLOW);
        // All glow-textured quads go into one buffer, which is flushed before the ring texture is
        // used.
        VertexConsumer glow = buffers.getBuffer(additive);
        for (Blast b : BLASTS) {
            float t = b.age + partial;
            float r = b.radius;
            Vec3 c = b.center.subtract(camera);
            // The core grows from 0.25 to 0.8 radius by t = 4. Its intensity stays at 1 until t =
            // 3 and then decays: t = 12 gives exp(−2), about 0.14. The colour moves to (0.45,
            // 0.85, 1) by t = 6, then towards (0.6, 0.35, 1).
            if (t < 18.0F) {
                // Core: grows, then shifts from white towards blue and violet as it fades.
                float size = r * (0.25F + 0.55F * easeOut(t / 4.0F));
                float i = (t < 3.0F) ? 1.0F : (float) Math.exp(-(t - 3.0F) / 4.5);
                float cool = Mth.clamp(t / 6.0F, 0.0F, 1.0F);
                float late = Mth.clamp((t - 8.0F) / 10.0F, 0.0F, 1.0F);
                float rr = Mth.lerp(late, Mth.lerp(cool, 1.0F, 0.45F), 0.6F);
                float gg = Mth.lerp(late, Mth.lerp(cool, 1.0F, 0.85F), 0.35F);
                billboard(glow, m, c, right, up, size, rr, gg, 1.0F, i);
                // A smaller white inner core, 0.35 radius, that fades faster and stops at t = 10.
                if (t < 10.0F) {
                    billboard(glow, m, c, right, up, r * 0.35F, 1.0F, 1.0F, 1.0F,
                            t < 2.0F ? 1.0F : (float) Math.exp(-(t - 2.0F) / 3.0F));
                }
            }
            // === energy column — only while it still stands ===
            if (t < 14.0F) {
                // The column reaches 2.2 radius tall by t = 5 while thinning: for radius 20 its
                // width falls from 2.5 towards 0.5.
                float height = r * 2.2F * easeOut(t / 5.0F);
                float width = 0.1F * r * (1.0F - t / 14.0F) + 0.5F;
                float i = (t < 2.0F) ? 1.0F : (float) Math.exp(-(t - 2.0F) / 4.0F);
                column(glow, m, c, camera, b.center, width, height, 0.7F, 0.9F, 1.0F, i);
            }
            // === pulsing afterglow just above the centre ===
            if (t > 8.0F && t < 80.0F) {
                // The afterglow starts at 0.5 intensity at t = 8 and decays slowly, with a ±15%
                // flicker from the sine.
                float front = 0.5F * (float) Math.exp(-(t - 8.0F) / 25.0F);
                float i = front * (0.85F + 0.15F * Mth.sin(t * 1.7F));
                billboard(glow, m, c.add(0, 0.3, 0), right, up, r * 0.45F, 1.0F, 0.45F, 0.75F, i);
            }
            // === haze puffs rising slowly, fading in and out ===
            if (t > 6.0F) {
                // Haze life spans t = 6 to 96. The sine is 0 at both ends and peaks at 0.18 near t
                // = 51, while the puffs rise 0.03 radius per tick.
                float life = Mth.clamp((t - 6.0F) / 90.0F, 0.0F, 1.0F);
                float i = 0.18F * Mth.sin(life * (float) Math.PI);
                // Near-zero intensity at either end skips all seven puffs.
                if (i > 0.005F) {
                    for (double[] h : b.haze) {
                        Vec3 at = c.add(h[0], h[1] + t * 0.03 * r, h[2]);
                        billboard(glow, m, at, right, up, (float) (r * h[3]), 0.35F, 0.25F, 0.6F, i);
                    }
                }
            }
        }
        // Flushing here draws the glow batch before the ring texture is bound.
        buffers.endBatch(additive);

        // === Shockwaves (ring texture) ===
        RenderType ringType = RenderType.eyes(RING);
        // The same camera-relative centre and timing drive the three shockwave quads.
        VertexConsumer ring = buffers.getBuffer(ringType);
        for (Blast b : BLASTS) {
            float t = b.age + partial;
            float r = b.radius;
            Vec3 c = b.center.subtract(camera);
            // first ground ring
            if (t < 24.0F) {
                // The first ground ring reaches 1.7 radius by t = 12 and fades as 0.9·(1 −
                // t/24)^1.5, lying flat 0.2 above the centre.
                float size = 1.7F * r * easeOut(t / 12.0F);
                float i = 0.9F * (float) Math.pow(1.0F - t / 24.0F, 1.5);
                flat(ring, m, c.add(0, 0.2, 0), size, 0.65F, 0.95F, 1.0F, i);
            }
            // second, later ground ring
            if (t > 3.0F && t < 25.0F) {
                // The second ring starts at t = 3, grows to 1.25 radius and fades quadratically
                // until t = 25.
                float s = (t - 3.0F) / 22.0F;
                float size = 1.25F * r * easeOut((t - 3.0F) / 15.0F);
                float i = 0.7F * (1.0F - s) * (1.0F - s);
                flat(ring, m, c.add(0, 0.35, 0), size, 0.7F, 0.4F, 1.0F, i);
            }
            // ring facing the camera
            if (t < 16.0F) {
                // The camera-facing ring reaches 1.3 radius by t = 10 and is gone at t = 16.
                float size = 1.3F * r * easeOut(t / 10.0F);
                float i = 0.6F * (1.0F - t / 16.0F) * (1.0F - t / 16.0F);
                billboard(ring, m, c, right, up, size, 0.75F, 0.95F, 1.0F, i);
            }
        }
        buffers.endBatch(ringType);
    }

    // ---------- Quad assembly ----------

    private static void billboard(VertexConsumer v, Matrix4f m, Vec3 c, Vector3f right, Vector3f up,
                                  float size, float red, float green, float blue, float i) {
        // Intensity scales the colour, not the alpha, so under the additive eyes type a darker
        // colour draws fainter. The second pass repeats the quad with reversed winding so it shows
        // from both sides.
        if (i <= 0.003F) {
            return;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < 4; n++) {
                int k = (pass == 0) ? n : (3 - n); // reverse winding for the two-sided pass
                // Corners 0..3 are (−1,−1), (−1,1), (1,1), (1,−1) in (right, up). Size is the
                // half-width, and v is flipped so the top edge samples v = 0.
                float sx = (k == 0 || k == 1) ? -1.0F : 1.0F;
                float sy = (k == 0 || k == 3) ? -1.0F : 1.0F;
                vertex(v, m, (float) c.x + (right.x * sx + up.x * sy) * size,
                        (float) c.y + (right.y * sx + up.y * sy) * size,
                        (float) c.z + (right.z * sx + up.z * sy) * size,
                        red * i, green * i, blue * i, (sx + 1.0F) / 2.0F, (1.0F - sy) / 2.0F);
            }
        }
    }

    /**
     * Horizontal quad at the centre's height; size is the half-width, so size 10 spans 20 blocks.
     */
    private static void flat(VertexConsumer v, Matrix4f m, Vec3 c, float size,
                             float red, float green, float blue, float i) {
        if (i <= 0.003F) {
            return;
        }
        float x = (float) c.x;
        float y = (float) c.y;
        float z = (float) c.z;
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 4; k++) {
                float[] p = corners[(pass == 0) ? k : (3 - k)];
                vertex(v, m, x + p[0] * size, y, z + p[1] * size, red * i, green * i, blue * i,
                        (p[0] + 1.0F) / 2.0F, (p[1] + 1.0F) / 2.0F);
            }
        }
    }

    /** Vertical quad through the blast centre, turned about the Y axis to face the camera. */
    private static void column(VertexConsumer v, Matrix4f m, Vec3 c, Vec3 camera, Vec3 world,
                               float width, float height, float red, float green, float blue, float i) {
        // Quads this faint are skipped, as in billboard and flat.
        if (i <= 0.003F) {
            return;
        }
        // (sx, sz) = (−dz, dx)/len is horizontal and at right angles to the camera-to-blast line.
        // If the camera is straight above or below, it falls back to the X axis.
        double dx = world.x - camera.x;
        double dz = world.z - camera.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        float sx = len < 1e-4 ? 1.0F : (float) (-dz / len);
        float sz = len < 1e-4 ? 0.0F : (float) (dx / len);
        float x = (float) c.x;
        float y = (float) c.y;
        float z = (float) c.z;
        // The column reaches 15% of its height below the centre and its full height above.
        float bottom = y - height * 0.15F;
        float top = y + height;
        // Each entry is {side, y, u, v}. Its y is already the final camera-relative height, not an
        // offset.
        float[][] q = {{-1, bottom, 0, 1}, {-1, top, 0, 0}, {1, top, 1, 0}, {1, bottom, 1, 1}};
        for (int pass = 0; pass < 2; pass++) {
            for (int n = 0; n < 4; n++) {
                float[] p = q[(pass == 0) ? n : (3 - n)];
                vertex(v, m, x + p[0] * sx * width, p[1], z + p[0] * sz * width,
                        red * i, green * i, blue * i, p[2], p[3]);
            }
        }
    }

    private static void vertex(VertexConsumer v, Matrix4f m, float x, float y, float z,
                               float red, float green, float blue, float u, float w) {
        // Colour is clamped to 0..1 with alpha fixed at 1. Full-bright light 0xF000F0 keeps world
        // lighting from dimming the effect, and the normal is fixed upward.
        v.addVertex(m, x, y, z)
                .setColor(Mth.clamp(red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F),
                        Mth.clamp(blue, 0.0F, 1.0F), 1.0F)
                .setUv(u, w)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    // ---------- Player-side FX ----------

    /**
     * Screen flash — a white-out for visible blasts. Intensity is scaled by
     * blast radius and distance, so far-away blasts barely register.
     */
    @SubscribeEvent
    public static void flash(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        bind(mc.level);
        // The flash is skipped when the config option is off.
        if (BLASTS.isEmpty() || mc.player == null || !Singularity_Iteration_Config.NUCLEAR_FLASH.get()) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double brightness = 0.0;
        for (Blast b : BLASTS) {
            if (!b.visible) {
                continue; // the detonation isn't visible from here
            }
            float t = b.age + partial;
            // The curve holds at 1 until t = 2, then decays: t = 9 gives about 0.14.
            double curve = (t < 2.0F) ? 1.0 : Math.exp(-(t - 2.0F) / 3.5);
            double dist = mc.player.position().distanceTo(b.center);
            // The brightest blast wins rather than all being summed. With radius 10 at 44 blocks
            // the ratio is 0.5, giving 0.4 at peak; within 22 blocks it is capped at 0.8.
            brightness = Math.max(brightness, 0.8 * curve * Math.min(1.0, b.radius * 2.2 / Math.max(1.0, dist)));
        }
        // Alpha goes in the top byte over a pale blue-white colour; 0.4 brightness gives alpha
        // 102. Values of 2 or less draw nothing.
        int alpha = (int) (brightness * 255.0);
        if (alpha > 2) {
            event.getGuiGraphics().fill(0, 0, mc.getWindow().getGuiScaledWidth(),
                    mc.getWindow().getGuiScaledHeight(), (alpha << 24) | 0xE6F4FF);
        }
    }

    /** Camera shake: violent up close, weaker with distance. */
    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        bind(mc.level);
        // The shake is skipped when the config option is off.
        if (BLASTS.isEmpty() || mc.player == null || !Singularity_Iteration_Config.NUCLEAR_CAMERA_SHAKE.get()) {
            return;
        }
        double amplitude = 0.0;
        for (Blast b : BLASTS) {
            double dist = mc.player.position().distanceTo(b.center);
            // The shock front travels 5 blocks per tick, so it arrives later farther away.
            double since = b.age + event.getPartialTick() - dist / 5.0;
            // A blast shakes only during the 30 ticks after its front arrives.
            if (since < 0.0 || since > 30.0) {
                continue;
            }
            // For radius 10 at 50 blocks, the front arrives at tick 10 with 2.2 × 0.5 = 1.1
            // degrees, dropping to about 0.4 eight ticks later. The distance factor caps at 1.5,
            // so the maximum is 3.3.
            amplitude = Math.max(amplitude, 2.2 * Math.min(1.5, b.radius * 2.5 / Math.max(1.0, dist))
                    * Math.exp(-since / 8.0));
        }
        if (amplitude < 0.01) {
            return;
        }
        // The different sine rates for pitch, yaw and roll keep the axes out of step. Yaw and roll
        // use 0.6 and 0.4 of the amplitude.
        double t = (mc.level == null ? 0L : mc.level.getGameTime()) + event.getPartialTick();
        event.setPitch(event.getPitch() + (float) (Math.sin(t * 2.3) * amplitude));
        event.setYaw(event.getYaw() + (float) (Math.sin(t * 1.9) * amplitude * 0.6));
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 1.4) * amplitude * 0.4));
    }
}
