package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.client.suit.FcsProjection;
import com.beldaria.singularity_iteration.common.client.suit.FcsState;
import com.beldaria.singularity_iteration.common.client.suit.OreScanner;
import com.beldaria.singularity_iteration.common.client.suit.nano.QuantumClient;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A holographic terrain table that folds out in front of the player.
 *
 * <p>It shows the sampled surface around the player column by column, the
 * player's own position and heading, nearby hostiles, players and datalinked
 * entities, squad units with their order points, and ore scan hits when the
 * ore link is active.</p>
 *
 * <p>Pointing at the table is handled by {@link HoloTableScreen}, which uses
 * {@link #pickCell} and {@link #pickEntity}.</p>
 */
public final class HoloTable {
    private HoloTable() {
    }

    /**
     * Whether the table can be used right now: the holomap module must be
     * active at tier 2 or above.
     */
    public static boolean available() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p != null
                && FcsState.active(SuitModuleType.HOLOMAP)
                && SuitModules.tier(p, SuitModuleType.HOLOMAP) >= 2;
    }

    /** Side length of the table slab, blocks. */
    static final float SIZE = 1.5F;
    /** Height scale: exaggeration keeps cliffs readable on a flat slab. */
    static final float VERTICAL = 1.3F;

    /** Selectable footprint radii, blocks; the slab always spans {@link #SIZE}. */
    static final int[] RADII = {24, 48, 96};

    /** Whether the table should be folding out; {@link #deploy} animates toward it. */
    static boolean wantOpen;
    static float deploy;
    static float prevDeploy;

    /** Table centre in world space, a little ahead of and below the player's eyes. */
    static Vec3 centre = Vec3.ZERO;
    /** Yaw the table is laid out at, radians. */
    static float rot;

    /** Column centre and footprint the current samples were taken around. */
    static int originX;
    static int originZ;
    static int baseY;
    static int radius = 48;

    /** Grid side; one heightmap column per cell. */
    static int cells = 49;
    static int[] heights = new int[0];
    static int[] colors = new int[0];
    static boolean[] water = new boolean[0];
    private static final int NONE = Integer.MIN_VALUE;
    private static int sampleAge;

    /** Grid cell under the cursor, or -1. */
    static int hoverCell = -1;
    /** Id of the entity under the cursor, or -1. */
    static int hoverEntity = -1;

    /** Blocks between terrain cells for the current radius and grid. */
    static int stride() {
        // The span is the full footprint split into cells-1 gaps, rounded and never below 1.
        // Example: radius 48, 49 cells gives 96 / 48 = 2 blocks per cell.
        return Math.max(1, Math.round((radius * 2.0F) / (cells - 1)));
    }

    /** Open the table screen, or tell the player why it can't open. */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!available()) {
            mc.player.displayClientMessage(Component.translatable("message.mio_icif.command.holo_needs_mk2"), true);
            return;
        }
        mc.setScreen(new HoloTableScreen());
    }

    /** Fold out in front of the player and take a fresh sample. */
    static void begin() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return;
        double yaw = Math.toRadians(p.getYRot());
        // 1.25 blocks ahead on the look direction, a little under eye height.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        centre = p.getEyePosition(1.0F).add(forward.scale(1.25)).add(0.0, -0.62, 0.0);
        // A table still open or folding back keeps its current rotation when reopened.
        if (!wantOpen && deploy <= 0.0F) rot = 0.0F; // a fully closed table reopens unrotated

        wantOpen = true;
        resample();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(mio_icif_sounds.HOLO_OPEN.get(), 1.0F, 0.6F));
    }

    /** Fold away; {@code instant} skips the animation and the sound. */
    static void close(boolean instant) {
        if (wantOpen) {
            Minecraft mc = Minecraft.getInstance();
            if (!instant && mc.player != null) {
                mc.getSoundManager()
                        .play(SimpleSoundInstance.forUI(mio_icif_sounds.HOLO_CLOSE.get(), 1.0F, 0.5F));
            }
        }
        wantOpen = false;
        if (instant) {
            // Both values are zeroed so the render lerp cannot draw one last frame from the old
            // fold.
            prevDeploy = deploy = 0.0F;
        }
    }

    /**
     * Animate the fold, keep the terrain fresh, and close if the table stops
     * being available.
     */
    static void tick() {
        prevDeploy = deploy;
        // Unfolding takes about 12 ticks (1 / 0.09) and folding about 8 (1 / 0.14).
        deploy = Mth.clamp(deploy + (wantOpen ? 0.09F : -0.14F), 0.0F, 1.0F);

        // The counter only advances while open; resample() resets it, so begin() and zoom() also
        // restart the 40 tick interval.
        if (wantOpen && ++sampleAge >= 40) {
            resample(); // every 40 ticks while open
        }

        // The module can go offline while the table is open.
        if (wantOpen && !available()) {
            close(false);
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen instanceof HoloTableScreen) mc.setScreen(null);
        }
    }

    /** Step to the neighbouring footprint radius and resample. */
    static void zoom(int direction) {
        int i = 0;
        for (int k = 0; k < RADII.length; k++) {
            // An unlisted radius falls back to index 0, so the first zoom step moves from the
            // smallest radius.
            if (RADII[k] == radius) i = k;
        }
        int next = RADII[Mth.clamp(i + direction, 0, RADII.length - 1)];
        // At either end of the list the clamp returns the same radius, and the needless resample
        // is skipped.
        if (next == radius) return;
        radius = next;
        resample();
    }

    /**
     * Re-read the surface heightmap and top-block colours around the player.
     */
    static void resample() {
        sampleAge = 0;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer p = mc.player;
        if (level == null || p == null) return;
        // The grid side is re-read on every resample, so a changed setting takes effect at the
        // next refresh and stride() follows it.
        cells = FcsClientConfig.holoTableCells();

        int stride = stride();
        originX = p.getBlockX();
        originZ = p.getBlockZ();
        baseY = p.getBlockY();
        int n = cells * cells;
        // Arrays are only reallocated when the grid side changes; otherwise every slot is
        // overwritten below, either with a sample or with NONE.
        if (heights.length != n) {
            heights = new int[n];
            colors = new int[n];
            water = new boolean[n];
        }

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int half = cells / 2;
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                int k = i * cells + j;
                int x = originX + (i - half) * stride;
                int z = originZ + (j - half) * stride;

                m.set(x, baseY, z);
                // Columns in unloaded chunks are marked NONE and skipped, leaving their colour and
                // water slots stale; every reader checks heights first.
                if (!level.hasChunkAt(m)) {
                    heights[k] = NONE;
                    continue;
                }
                // WORLD_SURFACE gives the first free height, so one less is the top block itself.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                m.set(x, top, z);
                BlockState state = level.getBlockState(m);
                int c = state.getMapColor(level, m).col;
                // A map colour of 0 has no usable colour, so it is shown as stone instead of
                // black.
                if (c == 0) c = MapColor.STONE.col;
                water[k] = !state.getFluidState().isEmpty();
                heights[k] = top;
                colors[k] = c;
            }
        }
    }

    /** Scale from world blocks to table units. */
    static double k() {
        // Maps the full footprint radius onto half the slab. Example: radius 48 gives 0.75 / 48 =
        // 0.015625 table units per block.
        return (0.5F * SIZE) / radius;
    }

    /**
     * One world position mapped onto the table slab, rotated by {@link #rot};
     * heights are clamped around {@link #baseY} and exaggerated.
     */
    static Vec3 toTable(double x, double y, double z) {
        // The half block offset measures from the centre of the origin column, not its corner.
        double dx = x - originX - 0.5;
        double dz = z - originZ - 0.5;
        // Height is clamped to 40 blocks above or below the base so tall terrain cannot leave the
        // slab area by much; with radius 48 the top is 40 x 1.3 x 0.015625 = about 0.81 units.
        double dy = Mth.clamp(y - baseY, -40.0, 40.0) * VERTICAL;
        double c = Math.cos(rot);
        double s = Math.sin(rot);
        double lx = dx * c - dz * s;
        double lz = dx * s + dz * c;
        double k = k();
        return centre.add(lx * k, dy * k, lz * k);
    }

    /** Whether a world XZ position lies inside the sampled footprint. */
    static boolean onTable(double x, double z) {
        // Uses the same half block offset as toTable, so the edge test matches the drawn slab.
        return Math.abs(x - originX - 0.5) <= radius && Math.abs(z - originZ - 0.5) <= radius;
    }

    /** World point at one of the current terrain columns, top face. */
    static Vec3 columnTop(int index) {
        int half = cells / 2;
        int stride = stride();
        int i = index / cells;
        int j = index % cells;
        // One is added to the height so the point sits on the top face, not inside the block.
        return new Vec3(originX + (i - half) * stride + 0.5, heights[index] + 1, originZ + (j - half) * stride + 0.5);
    }

    // ---- render -----------------------------------------------------------------

    /** Draws the fold-out: frame, terrain and, once mostly open, the markers. */
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        float d = Mth.lerp(partial, prevDeploy, deploy);
        // Nothing is drawn before the first sample, while the fold is effectively shut, or without
        // a level and player.
        if (d <= 0.001F || mc.level == null || mc.player == null || heights.length == 0) return;

        float t = SquadClient.ticks + partial;
        Vec3 cam = event.getCamera().getPosition();
        Vector3f left = event.getCamera().getLeftVector();
        Vector3f up = event.getCamera().getUpVector();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(SiRenderTypes.FIELD_GLOW);

        pose.pushPose();
        // Positions are in world space, so the pose is shifted by the camera to draw them relative
        // to the view.
        pose.translate(-cam.x, -cam.y, -cam.z);
        Matrix4f m = pose.last().pose();

        float ease = d * d * (3.0F - 2.0F * d); // smoothstep on the fold
        frame(vc, m, cam, mc.player, t, ease, partial);
        terrain(vc, m, t, d);
        // Markers fade in over the last part of the fold, mapping ease 0.6 to 1.0 onto alpha 0 to
        // 1.
        if (ease > 0.6F) markers(vc, m, cam, left, up, mc, t, partial, (ease - 0.6F) / 0.4F);

        // Flushing this render type here keeps the table's glow geometry from waiting for the end
        // of the frame batch.
        buffers.endBatch(SiRenderTypes.FIELD_GLOW);
        pose.popPose();
    }

    // ---- frame ------------------------------------------------------------------

    private static void frame(VertexConsumer vc, Matrix4f m, Vec3 cam, LocalPlayer p, float t, float ease, float partial) {
        // The frame grows with the eased fold, so the slab widens from a point to its full size.
        double half = (0.5F * SIZE) * ease;
        Vec3 base = centre.add(0.0, -0.03, 0.0);
        double c = Math.cos(rot);
        double s = Math.sin(rot);
        Vec3 ax = new Vec3(c, 0.0, s);
        Vec3 az = new Vec3(-s, 0.0, c);

        Vec3[] corner = {
                base.add(ax.scale(-half)).add(az.scale(-half)),
                base.add(ax.scale(half)).add(az.scale(-half)),
                base.add(ax.scale(half)).add(az.scale(half)),
                base.add(ax.scale(-half)).add(az.scale(half))
        };
        for (int i = 0; i < 4; i++) {
            Vec3 a = corner[i];
            Vec3 b = corner[(i + 1) % 4];
            FxDraw.line(vc, m, a, b, cam, 0.008F, 0.36F, 0.92F, 1.0F, 0.55F * ease);
            // Corner brackets: a thicker tick each way along the table edge.
            Vec3 along = b.subtract(a).normalize().scale(0.12);
            Vec3 back = corner[(i + 3) % 4].subtract(a).normalize().scale(0.12);
            FxDraw.line(vc, m, a, a.add(along), cam, 0.018F, 0.8F, 1.0F, 1.0F, 0.9F * ease);
            FxDraw.line(vc, m, a, a.add(back), cam, 0.018F, 0.8F, 1.0F, 1.0F, 0.9F * ease);
        }

        // North wedge just beyond the table edge.
        Vec3 north = base.add(az.scale(-half - 0.06));
        FxDraw.line(vc, m, north.add(ax.scale(-0.05)), north.add(az.scale(-0.08)), cam, 0.012F, 1.0F, 0.45F, 0.4F, 0.9F * ease);
        FxDraw.line(vc, m, north.add(ax.scale(0.05)), north.add(az.scale(-0.08)), cam, 0.012F, 1.0F, 0.45F, 0.4F, 0.9F * ease);

        // Projector beams from the player's chest to the corners.
        Vec3 chest = p.getPosition(partial).add(0.0, 1.15, 0.0);
        // The beam brightness peaks mid fold, since sin(pi x ease) is 1 at 0.5 and back to 0 when
        // fully open, leaving a faint 0.08.
        float beam = 0.08F + 0.5F * (float) Math.sin(Math.PI * Mth.clamp(ease, 0.0F, 1.0F));
        for (Vec3 a : corner) {
            FxDraw.beam(vc, m, chest, a, cam, 0.010F, 0.36F, 0.92F, 1.0F, 0.35F * beam, 0.10F * beam);
        }

        // Field disc under the slab: the hard-light emitter plate.
        FxDraw.disc(vc, m, base, new Vec3(0.0, 1.0, 0.0), (float) half * 1.1F, 0.20F, 0.6F, 0.8F, 0.08F * ease, 32);
    }

    // ---- terrain ----------------------------------------------------------------

    private static void terrain(VertexConsumer vc, Matrix4f m, float t, float deployRaw) {
        int stride = stride();
        int half = cells / 2;
        double hs = stride / 2.0;

        // Recon sweep: a lighter band racing across, the reconstruction scanning itself.
        double sweep = ((t * 0.012) % 1.4 - 0.2) * 2.0 - 1.0; // crosses [-1 .. 1] with some run-off either side

        // Terrain assembles as part of the unfolding: a delayed radial grow,
        // centre first, raises each column out of the slab.
        float fold = deployRaw * deployRaw * (3.0F - 2.0F * deployRaw);
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                int k = i * cells + j;
                if (heights[k] == NONE) continue;
                double wx = originX + (i - half) * stride + 0.5;
                double wz = originZ + (j - half) * stride + 0.5;
                // Distance of the cell from the grid centre, 0 at the centre and about 1 at the
                // edge midpoints, so inner columns rise first.
                double rn = Math.sqrt((i - half) * (i - half) + (j - half) * (j - half)) / Math.max(1, half);
                // The centre rises at fold 0.59 and an edge cell (rn 1) only at fold 1.0, after
                // growth starting at fold about 0.41.
                float rise = Mth.clamp((float) (fold * 1.7 - rn * 0.7), 0.0F, 1.0F);
                if (rise <= 0.01F) continue;
                // The top is scaled from the base level, so columns grow up from the slab rather
                // than drop in.
                double top = baseY + (heights[k] + 1 - baseY) * rise; // growing up out of the slab, not dropping in

                int col = colors[k];
                float cr = ((col >> 16) & 0xFF) / 255.0F;
                float cg = ((col >> 8) & 0xFF) / 255.0F;
                float cb = (col & 0xFF) / 255.0F;
                // Tint toward the hologram palette so it reads as one device; water reads deeper.
                float mix = water[k] ? 0.40F : 0.62F;
                float r = Mth.lerp(mix, cr, 0.30F);
                float g = Mth.lerp(mix, cg, 0.85F);
                float b = Mth.lerp(mix, cb, 1.00F);
                if (water[k]) {
                    r *= 0.60F;
                    g *= 0.85F;
                }

                // Diagonal interference fringes in table space, plus the sweep band.
                Vec3 local = toTable(wx, 0.0, wz).subtract(centre);
                double lx = local.x / (0.5F * SIZE);
                double lz = local.z / (0.5F * SIZE);
                float fringe = 0.78F + 0.22F * (float) Math.sin((lx + lz) * 26.0 + t * 0.25);
                float scan = (float) Math.max(0.0, 1.0 - Math.abs(lx - sweep) / 0.05);
                float a = (0.11F + 0.25F * scan) * fringe * rise;
                // A hovered cell gets a fixed alpha so it stands out regardless of fringe, sweep
                // or rise.
                if (k == hoverCell) a = 0.5F; // highlight the hovered cell

                Vec3 c00 = toTable(wx - hs, top, wz - hs);
                Vec3 c10 = toTable(wx + hs, top, wz - hs);
                Vec3 c11 = toTable(wx + hs, top, wz + hs);
                Vec3 c01 = toTable(wx - hs, top, wz + hs);
                quad(vc, m, c00, c10, c11, c01, r, g, b, a);

                // The voxel "sides": a faint curtain down to the neighbour's top,
                // so terrain reads as blocks.
                side(vc, m, i + 1 < cells ? heights[k + cells] : NONE, heights[k], rise, wx + hs, wz - hs, wx + hs, wz + hs, r, g, b, a * 0.55F);
                side(vc, m, i > 0 ? heights[k - cells] : NONE, heights[k], rise, wx - hs, wz + hs, wx - hs, wz - hs, r, g, b, a * 0.55F);
                side(vc, m, j + 1 < cells ? heights[k + 1] : NONE, heights[k], rise, wx + hs, wz + hs, wx - hs, wz + hs, r, g, b, a * 0.45F);
                side(vc, m, j > 0 ? heights[k - 1] : NONE, heights[k], rise, wx - hs, wz - hs, wx + hs, wz - hs, r, g, b, a * 0.45F);
            }
        }
    }

    private static void side(VertexConsumer vc, Matrix4f m, int neighbour, int self, float rise,
                             double x0, double z0, double x1, double z1, float r, float g, float b, float a) {
        // With no sampled neighbour the curtain drops to eight blocks under the base, or to the
        // column itself if that is already lower, so edges and unloaded gaps read as a solid wall.
        int low = neighbour == NONE ? Math.min(self, baseY - 8) : neighbour; // no neighbour: drop the curtain below the base
        // A neighbour at or above this column's top gets no curtain, since the neighbour draws
        // that face itself.
        if (low >= self) return;
        double topY = baseY + (self + 1 - baseY) * rise;
        double lowY = baseY + (low + 1 - baseY) * rise;
        quad(vc, m, toTable(x0, topY, z0), toTable(x1, topY, z1), toTable(x1, lowY, z1), toTable(x0, lowY, z0), r, g, b, a);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float alpha) {
        FxDraw.vertex(vc, m, a, r, g, bl, alpha);
        FxDraw.vertex(vc, m, b, r, g, bl, alpha);
        FxDraw.vertex(vc, m, c, r, g, bl, alpha);
        FxDraw.vertex(vc, m, d, r, g, bl, alpha);
    }

    // ---- markers ----------------------------------------------------------------

    private static void markers(VertexConsumer vc, Matrix4f m, Vec3 cam, Vector3f leftV, Vector3f upV,
                                Minecraft mc, float t, float partial, float a) {
        Vec3 l = new Vec3(leftV.x(), leftV.y(), leftV.z());
        Vec3 u = new Vec3(upV.x(), upV.y(), upV.z());
        float pin = 0.0175F * SIZE; // marker head size, table units

        // Own position + heading.
        LocalPlayer p = mc.player;
        Vec3 self = toTable(p.getX(), p.getY() + 1.0, p.getZ());
        diamond(vc, m, self, cam, pin * 1.3F, 1.0F, 1.0F, 1.0F, a);
        double yaw = Math.toRadians(p.getYRot());
        Vec3 ahead = toTable(p.getX() - Math.sin(yaw) * radius * 0.12, p.getY() + 1.0, p.getZ() + Math.cos(yaw) * radius * 0.12);
        FxDraw.line(vc, m, self, ahead, cam, 0.006F, 1.0F, 1.0F, 1.0F, 0.8F * a);

        // Hostiles, players, datalinked things: a pin raised above each one's feet.
        AABB box = new AABB(originX - radius, baseY - 48, originZ - radius, originX + radius + 1, baseY + 48, originZ + radius + 1);
        IntSet seen = QuantumClient.datalinkSeen();
        // Squad units are left out here since they get their own numbered pins below.
        for (Entity e : mc.level.getEntities((Entity) null, box, e -> e instanceof LivingEntity && e != p && !(e instanceof WingmanEntity) && e.isAlive())) {
            Vec3 at = e.getPosition(partial);
            if (!onTable(at.x, at.z)) continue;
            boolean hostile = e instanceof Enemy;
            boolean player = e instanceof Player;
            boolean linked = seen.contains(e.getId());
            // Only hostiles, players and datalinked entities are shown; other living things are
            // skipped.
            if (!hostile && !player && !linked) continue;
            Vec3 head = toTable(at.x, at.y + e.getBbHeight() + 2.0, at.z);
            Vec3 foot = toTable(at.x, at.y, at.z);
            float[] c = player ? new float[]{1.0F, 0.8F, 0.3F} : new float[]{1.0F, 0.3F, 0.25F};
            float al = (linked ? 1.0F : 0.65F) * a;
            FxDraw.line(vc, m, foot, head, cam, 0.004F, c[0], c[1], c[2], al * 0.6F);
            diamond(vc, m, head, cam, pin * (linked ? 1.0F : 0.75F), c[0], c[1], c[2], al);
            if (linked) {
                FxDraw.ring(vc, m, head, head.subtract(cam), pin * 1.6F, pin * 0.5F, 0.44F, 0.95F, 0.84F, 0.8F * a, 16);
            }
            if (e.getId() == hoverEntity) {
                FxDraw.ring(vc, m, head, head.subtract(cam), pin * 2.2F, pin * 0.6F, 1.0F, 1.0F, 1.0F, 0.9F, 20);
            }
        }

        // Units: numbered pin, order path and the order's area (waypoint,
        // suppression circle).
        for (WingmanCommandPackets.Unit unit : SquadClient.units()) {
            // Only units with where() equal to 0 are drawn on the table.
            if (unit.where() != 0) continue;
            Vec3 at = SquadClient.position(unit, partial);
            if (!onTable(at.x, at.z)) continue;
            Vec3 w = toTable(at.x, at.y + 1.0, at.z);
            boolean sel = unit.id().equals(SquadClient.selected());
            diamond(vc, m, w, cam, pin * (sel ? 1.5F : 1.15F), 0.36F, 0.92F, 1.0F, a);
            // The shown number is one based.
            digit(vc, m, w.add(u.scale(pin * 2.6)), cam, l, u, pin * 1.1F, SquadClient.index(unit) + 1, a);

            WingmanOrder o = SquadClient.order(unit);
            Vec3 point = SquadClient.orderPoint(unit);
            if (point != null && onTable(point.x, point.z)) {
                float[] c = CommandFx.orderColor(o);
                Vec3 pt = toTable(point.x, point.y + 0.2, point.z);
                FxDraw.line(vc, m, w, pt, cam, 0.004F, c[0], c[1], c[2], 0.60F * a);
                FxDraw.ring(vc, m, pt, new Vec3(0.0, 1.0, 0.0), pin * 1.2F, pin * 0.5F, c[0], c[1], c[2], 0.9F * a, 18);
                if (o == WingmanOrder.SUPPRESS) {
                    // The suppression radius is in blocks, so it is scaled to table units like
                    // terrain.
                    float rr = (float) (SquadClient.suppressRadius() * k());
                    FxDraw.ring(vc, m, pt, new Vec3(0.0, 1.0, 0.0), rr, pin * 0.4F, c[0], c[1], c[2], 0.6F * a, 40);
                }
            }
        }

        // Deep scan: latest ore scan hits.
        if (QuantumClient.activeLinks().contains("ore_holo")) {
            for (OreScanner.Hit hit : OreScanner.hits()) {
                BlockPos bp = hit.pos();
                if (!onTable(bp.getX(), bp.getZ())) continue;
                float[] c = com.beldaria.singularity_iteration.common.client.render.FxDraw.rgb(hit.color());
                diamond(vc, m, toTable(bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5), cam, pin * 0.5F, c[0], c[1], c[2], 0.9F * a);
            }
        }

        // Hovered terrain column: spike + top ring = "this is what the click targets".
        if (hoverCell >= 0 && hoverCell < heights.length && heights[hoverCell] != NONE) {
            Vec3 top = columnTop(hoverCell);
            Vec3 tt = toTable(top.x, top.y, top.z);
            FxDraw.beam(vc, m, tt, tt.add(0.0, 0.25, 0.0), cam, 0.012F, 1.0F, 1.0F, 1.0F, 0.9F, 0.0F);
            FxDraw.ring(vc, m, tt, new Vec3(0.0, 1.0, 0.0), pin * 1.1F, pin * 0.6F, 1.0F, 1.0F, 1.0F, 0.9F, 16);
        }
    }

    /** Diamond facing the camera — the pin head for free-standing markers. */
    private static void diamond(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 cam, float s,
                                float r, float g, float b, float a) {
        Vec3 view = c.subtract(cam).normalize();
        Vec3 side = FxDraw.perp(view);
        Vec3 up = view.cross(side).normalize();
        FxDraw.vertex(vc, m, c.add(up.scale(s)), r, g, b, a);
        // The side points are narrower and dimmer than the top and bottom, giving the diamond
        // shape.
        FxDraw.vertex(vc, m, c.add(side.scale(s * 0.7)), r, g, b, a * 0.6F);
        FxDraw.vertex(vc, m, c.subtract(up.scale(s)), r, g, b, a);
        FxDraw.vertex(vc, m, c.subtract(side.scale(s * 0.7)), r, g, b, a * 0.6F);
    }

    // seven-segment glyphs for the number drawn above each unit's pin
    private static final int[] SEGMENTS = {
            0b0111111, 0b0000110, 0b1011011, 0b1001111, 0b1100110,
            0b1101101, 0b1111101, 0b0000111, 0b1111111, 0b1101111
    };

    private static void digit(VertexConsumer vc, Matrix4f m, Vec3 c, Vec3 cam, Vec3 left, Vec3 up, float h, int value, float a) {
        // floorMod keeps any value, including negatives and numbers of 10 and above, to a single
        // digit.
        int mask = SEGMENTS[Math.floorMod(value, 10)];
        Vec3 right = left.scale(-1.0);
        float w = h * 0.6F;
        // segments as corner points: 0 top, 1 top-right, 2 bot-right, 3 bot, 4 bot-left, 5 top-left, 6 middle
        Vec3 tl = c.add(right.scale(-w)).add(up.scale(h));
        Vec3 tr = c.add(right.scale(w)).add(up.scale(h));
        Vec3 ml = c.add(right.scale(-w));
        Vec3 mr = c.add(right.scale(w));
        Vec3 bl = c.add(right.scale(-w)).subtract(up.scale(h));
        Vec3 br = c.add(right.scale(w)).subtract(up.scale(h));
        // The order follows the bit order in SEGMENTS, bit 0 being the top bar and bit 6 the
        // middle.
        Vec3[][] seg = {{tl, tr}, {tr, mr}, {mr, br}, {bl, br}, {ml, bl}, {tl, ml}, {ml, mr}};
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                FxDraw.line(vc, m, seg[i][0], seg[i][1], cam, h * 0.22F, 0.75F, 0.97F, 1.0F, a);
            }
        }
    }

    // ---- input ------------------------------------------------------------------

    /** HoloTableScreen: the cell whose projected top is nearest the cursor, within range, or -1. */
    static int pickCell(double mouseX, double mouseY) {
        int best = -1;
        // Squared pixel distance, so only cells within 14 px of the cursor can be picked; the
        // nearest wins.
        double bestD = 196.0; // 14 px
        for (int k = 0; k < heights.length; k++) {
            if (heights[k] == NONE) continue;
            Vec3 top = columnTop(k);
            float[] s = FcsProjection.project(toTable(top.x, top.y, top.z));
            // Points that do not project onto the screen are skipped.
            if (s == null) continue;
            double d = (s[0] - mouseX) * (s[0] - mouseX) + (s[1] - mouseY) * (s[1] - mouseY);
            if (d < bestD) {
                bestD = d;
                best = k;
            }
        }
        return best;
    }

    /** HoloTableScreen: the enemy whose marker is nearest the cursor, within range, or null. */
    @Nullable
    static LivingEntity pickEntity(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return null;
        AABB box = new AABB(originX - radius, baseY - 48, originZ - radius, originX + radius + 1, baseY + 48, originZ + radius + 1);
        LivingEntity best = null;
        // Squared distance again: 8 px. Unlike the render pass, entity positions are not
        // interpolated here and only Enemy entities qualify.
        double bestD = 64.0; // 8 px
        for (Entity e : mc.level.getEntities((Entity) null, box, e -> e instanceof LivingEntity && e instanceof Enemy && e.isAlive())) {
            if (!onTable(e.getX(), e.getZ())) continue;
            // Aims at the same raised pin head the markers draw, not at the entity's feet.
            float[] s = FcsProjection.project(toTable(e.getX(), e.getY() + e.getBbHeight() + 2.0, e.getZ()));
            if (s == null) continue;
            double d = (s[0] - mouseX) * (s[0] - mouseX) + (s[1] - mouseY) * (s[1] - mouseY);
            if (d < bestD) {
                bestD = d;
                best = (LivingEntity) e;
            }
        }
        return best;
    }
}
