/*
 * Draws the client-side suit effects. Each newly reported shield hit plays a sound and a particle
 * burst once, and every live hit renders as a honeycomb ellipsoid around the struck entity, with a
 * travelling ripple, two edge fringes and an impact star. tick() must run every client tick: it
 * advances the shared `ticks` counter that both paces the scan and sets its render-time age, fires
 * hit bursts (deduplicated through SEEN), and emits photon wakes for fast players in manoeuvre
 * mode. render() batches all barrier and scan geometry into the FIELD_GLOW buffer. The static
 * initializers build the two unit-sphere templates once.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.render.FxDraw;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.client.suit.nano.NanoFx;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitSensorData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * FCS overlays:
 * <ul>
 *   <li><b>Hex impact barrier</b> — when a shield hit is reported by {@link SuitSensorData},
 *       an expanding honeycomb ripple starts at the impact point and crawls over the
 *       hull ellipsoid. Colour tracks hull charge (cyan → amber → crimson as it drains;
 *       crazing cracks below half charge). Drawn into the field glow pass.</li>
 *   <li><b>Impact burst</b> — each new hit plays the barrier sound and pulls a puff of
 *       particles into the impact point.</li>
 *   <li><b>Photon-aperture manoeuvre trail</b> — players in manoeuvre mode moving fast
 *       enough leave a photon wake via {@link NanoFx}.</li>
 *   <li><b>Quantum scan</b> — a periodic expanding wireframe sphere (client-owned 60-tick
 *       rhythm) with corner brackets on living entities at the wavefront.</li>
 * </ul>
 */
public final class QuantumFx {

    private QuantumFx() {}

    // --- geodesic template on the unit sphere (used by the barrier fringes) ---
    private static final List<Vec3> VERTS = new ArrayList<>();
    /**
     * VERTS and EDGES form a once-subdivided icosahedron (42 unit vertices, 120 edges). Each edge
     * is stored once, as index pairs into VERTS with the smaller index first.
     */
    private static final List<int[]> EDGES = new ArrayList<>();

    // --- keys of shield hits whose sound/particles were already played ---
    private static final Set<Long> SEEN = new HashSet<>();

    // --- scan ---
    private static final int SCAN_PERIOD = 60;
    /**
     * A scan is drawn for 28 ticks after it starts, and a new one may start only once 60 ticks
     * have passed. While a scanning module stays active, the sphere therefore shows for 28 of
     * every 60 ticks.
     */
    private static final int SCAN_TICKS = 28;
    /**
     * Growth added to the 1.5 starting radius, so the wavefront peaks just under 25.5. The entity
     * query box in scanSphere adds 2 to this value to cover that.
     */
    private static final float SCAN_RADIUS = 24f;
    private static int ticks;
    /**
     * Starting far in the past means the first qualifying tick already satisfies ticks - scanStart
     * >= 60. Until then, render's scanAge is far above 28, so no scan shows.
     */
    private static int scanStart = -1000;

    static {
        // Runs before the CELLS block below. It only needs VERTS and EDGES, which are declared
        // above it.
        buildGeodesic();
    }

    // ===================== client tick =====================

    public static void tick(Minecraft mc) {
        // Counted before the null check so scan timing keeps advancing even when no level is
        // loaded.
        ticks++;
        if (mc.level == null || mc.player == null) return;
        if (FcsClientConfig.photonFx()) {
            for (SuitSensorData.Hit h : SuitSensorData.shieldHits()) {
                long key = h.startMs() * 31 + h.entityId();
                // add returns false for a key already present. The burst therefore plays once per
                // hit, even though shieldHits keeps reporting the hit on later ticks.
                if (!SEEN.add(key)) continue;
                Entity e = mc.level.getEntity(h.entityId());
                if (e == null) continue;
                // the collision: particle puff at the impact point + the absorb chime
                Vec3 c = e.position().add(0, e.getBbHeight() * 0.55, 0);
                // Puts the impact point on a hull around the body centre (55% of height).
                // Horizontal reach is half-width + 0.45 and vertical reach is 0.62 × height +
                // 0.15. For a 0.6 × 1.8 entity: centre y + 0.99, horizontal factor 0.75, vertical
                // factor 1.266.
                Vec3 at = c.add(h.dx() * (e.getBbWidth() * 0.5 + 0.45),
                        h.dy() * (e.getBbHeight() * 0.62 + 0.15), h.dz() * (e.getBbWidth() * 0.5 + 0.45));
                // Louder for stronger hits (0.5 plus half the strength), with the pitch randomised
                // between 0.95 and 1.05.
                mc.level.playLocalSound(at.x, at.y, at.z, mio_icif_sounds.PHOTON_BARRIER.get(),
                        SoundSource.PLAYERS, 0.5F + 0.5F * h.strength(), 0.95F + mc.level.random.nextFloat() * 0.1F, false);
                for (int i = 0; i < 16; i++) {
                    // Each particle starts at a Gaussian offset (deviation 0.9) around the impact
                    // and moves back toward it at 0.16 of that offset per tick, so the puff
                    // converges on the contact point.
                    Vec3 from = at.add(mc.level.random.nextGaussian() * 0.9, mc.level.random.nextGaussian() * 0.9,
                            mc.level.random.nextGaussian() * 0.9);
                    Vec3 v = at.subtract(from).scale(0.16);
                    mc.level.addParticle(ParticleTypes.END_ROD, from.x, from.y, from.z, v.x, v.y, v.z);
                }
            }
            // Bounds the set: once it holds more than 256 keys, all remembered keys are dropped
            // together.
            if (SEEN.size() > 256) SEEN.clear();
            // photon-aperture trail: only while actually travelling; checked every 6 ticks
            // using the last tick's displacement as the speed.
            if (ticks % 6 == 0) {
                // The box extends 128 blocks beyond the local player's bounding box and includes
                // the local player.
                for (Player p : mc.level.getEntitiesOfClass(Player.class, mc.player.getBoundingBox().inflate(128))) {
                    if (!ManeuverModeClient.inManeuver(p)) continue;
                    // Movement since the previous tick. The 1.1 threshold is about 22 blocks per
                    // second at 20 ticks per second.
                    Vec3 v = p.position().subtract(p.xo, p.yo, p.zo);
                    if (v.length() < 1.1) continue; // too slow → no photons shown
                    NanoFx.photonWake(p.getId(), p.position(), v.normalize());
                }
            }
        }
        // Independent of photonFx. If no scanning module is active, scanStart is left alone, so
        // render's scanAge stays past 28 and nothing is drawn.
        if (FcsClientConfig.scanFx() && ticks - scanStart >= SCAN_PERIOD && scanning())
            scanStart = ticks;
    }

    private static boolean scanning() {
        var set = FcsState.activeSet();
        // True when any one of the four sensing modules is in the active set.
        return set.contains(SuitModuleType.ENTITY_ESP)
                || set.contains(SuitModuleType.THREAT_SENSOR)
                || set.contains(SuitModuleType.BEHAVIOR_PREDICTOR)
                || set.contains(SuitModuleType.HOLOMAP);
    }

    // ===================== render =====================

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        boolean photon = FcsClientConfig.photonFx();
        // Adds the fractional tick so the scan front grows smoothly between ticks. Dividing by
        // SCAN_TICKS later gives the 0–1 progress.
        float scanAge = ticks - scanStart + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean scan = FcsClientConfig.scanFx() && scanAge < SCAN_TICKS;
        List<SuitSensorData.Hit> hits = photon ? SuitSensorData.shieldHits() : List.of();
        // Returns before fetching the buffer, so frames with no hits and no scan cost nothing.
        if (hits.isEmpty() && !scan) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(SiRenderTypes.FIELD_GLOW);

        pose.pushPose();
        // With the camera offset applied here, every draw call can take world-space positions and
        // pass cam separately. The matrix m is read after the translate.
        pose.translate(-cam.x, -cam.y, -cam.z);
        var m = pose.last().pose();

        long now = System.currentTimeMillis();
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        for (SuitSensorData.Hit h : hits) {
            Entity e = mc.level.getEntity(h.entityId());
            // Skips the local player's own shell in first person, where it would surround the
            // camera.
            if (e == null || (firstPerson && e == mc.player)) continue;
            barrier(vc, m, e, h, now, cam, partial, event);
        }
        if (scan) scanSphere(vc, m, mc, scanAge / SCAN_TICKS, cam, partial, event);

        // Flushes the glow batch before popPose so the vertices use this pose.
        buffers.endBatch(SiRenderTypes.FIELD_GLOW);
        pose.popPose();
    }

    // ===================== impact barrier =====================

    private static void barrier(VertexConsumer vc, Matrix4f m, Entity e, SuitSensorData.Hit h, long now,
                                Vec3 cam, float partial, RenderLevelStageEvent event) {
        // age is treated as a 0–1 lifetime fraction, and the barrier is gone once it reaches 1.
        float age = h.age(now);
        if (age >= 1f) return;
        float flash = FcsClientConfig.flashScale();
        Vec3 c = e.getPosition(partial).add(0, e.getBbHeight() * 0.55, 0);
        // Ellipsoid radii: horizontal rx and vertical ry. For a 0.6 × 1.8 entity, rx = 0.85 and ry
        // ≈ 1.37.
        double rx = e.getBbWidth() * 0.5 + 0.55;
        double ry = e.getBbHeight() * 0.62 + 0.25;
        Vec3 impact = new Vec3(h.dx(), h.dy(), h.dz());
        // A near-zero hit direction would fail to normalize, so it falls back to +z.
        if (impact.lengthSqr() < 1e-4) impact = new Vec3(0, 0, 1);
        impact = impact.normalize();

        // the wave front expands from the impact point across the shell
        float front = age * 2.6f;
        // Fades linearly over the lifetime and is weighted by hit strength (half constant, half
        // strength) and the flash setting.
        float fade = (1f - age) * (0.5f + 0.5f * h.strength()) * flash;

        // honeycomb shell — unit-sphere cells transformed to the ellipsoid each frame
        hexCells(vc, m, c, rx, ry, impact, front, fade, h, cam);

        // two surface-riding fringes (cool violet + warm gold)
        float[][] c2 = {{0.72f, 0.48f, 1f, 1.06f}, {1f, 0.84f, 0.4f, 0.95f}};
        for (float[] cc : c2) {
            // Draws the fringes at 1.06 and 0.95 of the hull size, just outside and just inside
            // the honeycomb.
            float scale = cc[3];
            for (int[] e2 : EDGES) {
                Vec3 a = VERTS.get(e2[0]), b = VERTS.get(e2[1]);
                Vec3 mid = a.add(b).normalize();
                float d = (float) Math.acos(Mth.clamp(mid.dot(impact), -1, 1));
                // Lights edges whose midpoint lies within about 0.45 rad of the front. For
                // example, an edge 0.2 rad off the front gets 1 − 0.44 = 0.56.
                float ring = Mth.clamp(1f - Math.abs(d - front) * 2.2f, 0f, 1f);
                float alpha = ring * fade * 0.4f;
                if (alpha < 0.02f) continue;
                Vec3 pa = c.add(a.x * rx * scale, a.y * ry * scale, a.z * rx * scale);
                Vec3 pb = c.add(b.x * rx * scale, b.y * ry * scale, b.z * rx * scale);
                FxDraw.line(vc, m, pa, pb, cam, 0.018f, cc[0], cc[1], cc[2], alpha);
            }
        }

        // impact star + expanding ring at the contact point
        Vec3 at = c.add(impact.x * rx, impact.y * ry, impact.z * rx);
        // The flash is gone by age 0.4. Over that time the contact ring grows from 0.10 to 0.66 in
        // radius.
        float hot = Mth.clamp(1f - age * 2.5f, 0f, 1f) * flash;
        if (hot > 0.02f) {
            FxDraw.star(vc, m, at, event.getCamera().getLeftVector(), event.getCamera().getUpVector(),
                    0.6f + 0.4f * h.strength(), 0.75f, 0.95f, 1f, hot);
            FxDraw.ring(vc, m, at, impact, 0.10f + age * 1.4f, 0.18f, 0.55f, 0.9f, 1f, hot * 0.8f, 24);
        }
    }

    /** Honeycomb hull shell: unit-sphere cells transformed to the hull each frame so
     *  they follow the entity as it moves. Impact ripple crawls outward from the hit;
     *  charge tints colour; crazing cracks appear as the field drains. */
    private static void hexCells(VertexConsumer vc, Matrix4f m, Vec3 c, double rx, double ry,
                                 Vec3 impact, float front, float fade,
                                 SuitSensorData.Hit h, Vec3 cam) {
        float charge = Mth.clamp(h.charge(), 0, 1);
        // Charge bands: 0.5 and above is cyan, 0.25 up to 0.5 is amber, below 0.25 is crimson.
        float[] col = charge >= 0.5f ? new float[]{0.36f, 0.86f, 1f}
                : charge >= 0.25f ? new float[]{1f, 0.66f, 0.22f} : new float[]{1f, 0.26f, 0.2f};
        // Fraction of cells shown cracked. At charge 0.25 it is 0.4, and at charge 0 it is 0.8.
        float crackShare = charge < 0.5f ? (0.5f - charge) * 1.6f : 0f; // broken edges grow as it drains
        long t = System.currentTimeMillis();
        // Corner distance from the cell centre before projection back onto the sphere.
        final double cell = 0.135;        // hex radius in unit-sphere space
        for (int i = 0; i < CELLS.size(); i++) {
            Vec3 cd = CELLS.get(i);
            float d = (float) Math.acos(Mth.clamp(cd.dot(impact), -1, 1));
            // A narrower band than the fringes, lit within about 0.38 rad of the front.
            float wave = Mth.clamp(1f - Math.abs(d - front) * 2.6f, 0f, 1f);
            // Cells within 1.1 rad of the impact get up to 0.32 base glow, and all others get
            // 0.10.
            float base = 0.10f + 0.22f * Mth.clamp(1f - d / 1.1f, 0f, 1f); // faint dome always visible
            float alpha = (base + wave) * fade;
            if (alpha < 0.02f) continue;
            // A per-index value that is the same every frame, so the same cells stay cracked. The
            // unsigned shift keeps it non-negative, so seed % 6 is a valid corner index.
            int seed = (i * 0x9E3779B1) >>> 8;
            boolean cracked = crackShare > 0f && (seed % 1000) / 1000f < crackShare;
            // Each cracked cell vanishes for one 70 ms window out of every five, staggered by
            // index so the cells flicker out of step.
            if (cracked && (t / 70 + i) % 5 == 0) continue; // crazing flicker on the dying field
            // tangent frame at the cell centre
            Vec3 t1 = FxDraw.perp(cd);
            Vec3 t2 = cd.cross(t1).normalize();
            Vec3[] corner = new Vec3[6];
            for (int k = 0; k < 6; k++) {
                // Six corners 60° apart, each turned by 0 to 0.3 rad per cell so the grid looks
                // less regular.
                double ang = k * Math.PI / 3.0 + (seed % 7) * 0.05; // small per-cell rotation jitter
                // Offsets the corner in the t1/t2 frame, re-normalizes it onto the unit sphere,
                // then stretches it by rx, ry, rx onto the ellipsoid.
                Vec3 d3 = cd.add(t1.scale(Math.cos(ang) * cell)).add(t2.scale(Math.sin(ang) * cell)).normalize();
                corner[k] = c.add(d3.x * rx, d3.y * ry, d3.z * rx); // onto the ellipsoid
            }
            Vec3 centre = c.add(cd.x * rx, cd.y * ry, cd.z * rx);
            // Cracked cells omit up to two outline edges; only one is omitted when both indices
            // coincide.
            int skipA = cracked ? seed % 6 : -1, skipB = cracked ? (seed / 6 + 2) % 6 : -1;
            for (int k = 0; k < 6; k++) {
                if (k == skipA || k == skipB) continue;
                FxDraw.line(vc, m, corner[k], corner[(k + 1) % 6], cam, 0.020f, col[0], col[1], col[2], alpha);
            }
            // soft face glow near the wavefront: centre-bright triangle fan
            if (wave > 0.05f)
                for (int k = 0; k < 6; k++) {
                    // Each wedge supplies four vertices with the centre repeated. Centre alpha
                    // 0.28 against 0.06 at the corners makes the glow brightest in the middle.
                    FxDraw.vertex(vc, m, centre, col[0], col[1], col[2], 0.28f * wave * fade);
                    FxDraw.vertex(vc, m, corner[k], col[0], col[1], col[2], 0.06f * wave * fade);
                    FxDraw.vertex(vc, m, corner[(k + 1) % 6], col[0], col[1], col[2], 0.06f * wave * fade);
                    FxDraw.vertex(vc, m, centre, col[0], col[1], col[2], 0.28f * wave * fade);
                }
            // crack: bright jagged split across the cell
            if (cracked) {
                // The crack runs from the first skipped corner to the opposite one. It bends
                // through a midpoint nudged 0.02 outward from the hull centre and 0.03 along t1.
                Vec3 a = corner[skipA], b = corner[(skipA + 3) % 6];
                Vec3 mid = a.add(b).scale(0.5).add(centre.subtract(c).normalize().scale(0.02)).add(t1.scale(0.03));
                FxDraw.line(vc, m, a, mid, cam, 0.016f, 1f, 1f, 1f, alpha * 0.8f);
                FxDraw.line(vc, m, mid, b, cam, 0.016f, 1f, 1f, 1f, alpha * 0.8f);
            }
        }
    }

    // --- unit-sphere cell centres (subdivided icosahedron; 162 hexes) ---
    private static final List<Vec3> CELLS = new ArrayList<>();

    static {
        // CELLS must stay declared above this block. Static initializers run in textual order, and
        // buildCells fills the list.
        buildCells();
    }

    /**
     * Subdivides an icosahedron twice, splitting every face into four with shared midpoints.
     * Vertices grow from 12 to 42 to 162, and all become cell centres; the faces are discarded.
     */
    private static void buildCells() {
        double t = (1 + Math.sqrt(5)) / 2;
        List<Vec3> v = new ArrayList<>();
        double[][] base = {{-1, t, 0}, {1, t, 0}, {-1, -t, 0}, {1, -t, 0}, {0, -1, t}, {0, 1, t},
                {0, -1, -t}, {0, 1, -t}, {t, 0, -1}, {t, 0, 1}, {-t, 0, -1}, {-t, 0, 1}};
        for (double[] p : base) v.add(new Vec3(p[0], p[1], p[2]).normalize());
        List<int[]> faces = new ArrayList<>(List.of(
                new int[]{0, 11, 5}, new int[]{0, 5, 1}, new int[]{0, 1, 7}, new int[]{0, 7, 10}, new int[]{0, 10, 11},
                new int[]{1, 5, 9}, new int[]{5, 11, 4}, new int[]{11, 10, 2}, new int[]{10, 7, 6}, new int[]{7, 1, 8},
                new int[]{3, 9, 4}, new int[]{3, 4, 2}, new int[]{3, 2, 6}, new int[]{3, 6, 8}, new int[]{3, 8, 9},
                new int[]{4, 9, 5}, new int[]{2, 4, 11}, new int[]{6, 2, 10}, new int[]{8, 6, 7}, new int[]{9, 8, 1}));
        for (int pass = 0; pass < 2; pass++) {
            // A fresh cache each pass suffices, because midpoints from earlier passes are already
            // ordinary vertices.
            java.util.Map<Long, Integer> mids = new java.util.HashMap<>();
            List<int[]> next = new ArrayList<>();
            for (int[] f : faces) {
                int ab = cellMid(v, mids, f[0], f[1]), bc = cellMid(v, mids, f[1], f[2]), ca = cellMid(v, mids, f[2], f[0]);
                next.add(new int[]{f[0], ab, ca}); next.add(new int[]{f[1], bc, ab});
                next.add(new int[]{f[2], ca, bc}); next.add(new int[]{ab, bc, ca});
            }
            faces = next;
        }
        CELLS.addAll(v);
    }

    private static int cellMid(List<Vec3> v, java.util.Map<Long, Integer> cache, int a, int b) {
        // The key is unique for any index below 100000, and the same edge gives the same key in
        // either direction.
        long key = (long) Math.min(a, b) * 100000 + Math.max(a, b);
        Integer have = cache.get(key);
        if (have != null) return have;
        v.add(v.get(a).add(v.get(b)).normalize());
        cache.put(key, v.size() - 1);
        return v.size() - 1;
    }

    // ===================== scan sphere =====================

    private static void scanSphere(VertexConsumer vc, Matrix4f m, Minecraft mc, float k,
                                   Vec3 cam, float partial, RenderLevelStageEvent event) {
        Player p = mc.player;
        Vec3 c = p.getPosition(partial).add(0, 1.0, 0);
        // Ease-out growth. k = 0 gives 1.5, k = 0.5 gives 19.5, and k near 1 approaches 25.5.
        float r = 1.5f + SCAN_RADIUS * (1f - (1f - k) * (1f - k));
        // Fades from 0.42 to zero as the scan ends.
        float a = (1f - k) * 0.42f;
        float[] col = FxDraw.rgb(FcsClientConfig.primary());

        // horizontal latitude rings + thin meridians = wireframe wavefront
        for (int i = -3; i <= 3; i++) {
            // Seven latitude rings between −67.5° and +67.5°. The equator is drawn at full alpha
            // and the rest at 0.55, with line width growing with the radius.
            double lat = (i) * Math.PI / 8.0;
            float ringR = (float) (r * Math.cos(lat));
            FxDraw.ring(vc, m, c.add(0, r * Math.sin(lat), 0), new Vec3(0, 1, 0),
                    ringR, 0.18f + 0.02f * r, col[0], col[1], col[2], a * (i == 0 ? 1f : 0.55f), 64);
        }
        // meridians
        for (int j = 0; j < 8; j++) {
            // Eight meridians 45° apart, each drawn in 16 segments from pole to pole. They rotate
            // by up to 0.6 rad over the sweep.
            double lon = j * Math.PI / 4.0 + k * 0.6;
            Vec3 prev = null;
            for (int i = 0; i <= 16; i++) {
                double lat = -Math.PI / 2 + i * Math.PI / 16.0;
                Vec3 pt = c.add(Math.cos(lat) * Math.cos(lon) * r, Math.sin(lat) * r, Math.cos(lat) * Math.sin(lon) * r);
                if (prev != null)
                    FxDraw.line(vc, m, prev, pt, cam, 0.04f + 0.004f * r, col[0], col[1], col[2], a * 0.45f);
                prev = pt;
            }
        }

        // brackets on entities at the wavefront
        for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(c, c).inflate(SCAN_RADIUS + 2), x -> x != p && x.isAlive())) {
            // Distance from the entity's mid-height to the scan centre. Entities within 1.6 blocks
            // of the radius get brackets; 0.8 off the front gives near = 0.5.
            double d = e.getPosition(partial).add(0, e.getBbHeight() * 0.5, 0).distanceTo(c);
            float near = Mth.clamp(1f - (float) Math.abs(d - r) / 1.6f, 0f, 1f);
            if (near <= 0f) continue;
            brackets(vc, m, e, partial, cam, col, near * 0.9f);
        }
    }

    /** Corner brackets around the entity's bounding box, hugging the visible shape. */
    private static void brackets(VertexConsumer vc, Matrix4f m, LivingEntity e, float partial,
                                 Vec3 cam, float[] col, float alpha) {
        // Bracket size: w = half-width + 0.15, h = height + 0.2. For a player, w = 0.45, h = 2.0,
        // and arm = 0.2025.
        Vec3 base = e.getPosition(partial);
        float w = e.getBbWidth() * 0.5f + 0.15f, h = e.getBbHeight() + 0.2f;
        // the bracket's horizontal axis is perpendicular to the view direction,
        // so the bracket faces the camera.
        Vec3 view = base.add(0, h * 0.5, 0).subtract(cam);
        // Rotating the horizontal view vector 90° about y gives a sideways axis facing the camera.
        Vec3 side = new Vec3(-view.z, 0, view.x);
        // Falls back to the x axis when the camera is directly above or below, where the sideways
        // vector vanishes.
        side = side.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : side.normalize().scale(w);
        Vec3 up = new Vec3(0, 1, 0);
        float arm = Math.min(w, h) * 0.45f;

        // Corner order is bottom-left, bottom-right, top-right, top-left, running from 0.1 below
        // the feet to h − 0.1 above them.
        Vec3[] corners = {base.subtract(side).add(0, -0.1, 0), base.add(side).add(0, -0.1, 0),
                base.add(side).add(0, h - 0.1, 0), base.subtract(side).add(0, h - 0.1, 0)};
        Vec3 sn = side.normalize();
        // Signs that point each corner's two arms inward along side and up, forming an L.
        int[][] dirs = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            Vec3 q = corners[i];
            FxDraw.line(vc, m, q, q.add(sn.scale(arm * dirs[i][0])), cam, 0.035f, col[0], col[1], col[2], alpha);
            FxDraw.line(vc, m, q, q.add(up.scale(arm * dirs[i][1])), cam, 0.035f, col[0], col[1], col[2], alpha);
        }
    }

    // ===================== geodesic template =====================

    private static void buildGeodesic() {
        // A single subdivision pass gives 42 vertices. Deduplicating the edges of the 80 small
        // triangles gives 120 edges for the fringe pass.
        double t = (1 + Math.sqrt(5)) / 2;
        List<Vec3> ico = new ArrayList<>();
        double[][] v = {{-1, t, 0}, {1, t, 0}, {-1, -t, 0}, {1, -t, 0}, {0, -1, t}, {0, 1, t},
                {0, -1, -t}, {0, 1, -t}, {t, 0, -1}, {t, 0, 1}, {-t, 0, -1}, {-t, 0, 1}};
        for (double[] p : v) ico.add(new Vec3(p[0], p[1], p[2]).normalize());
        int[][] faces = {{0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};

        Map<Long, Integer> midpoints = new HashMap<>();
        VERTS.addAll(ico);
        Set<Long> edges = new HashSet<>();
        for (int[] f : faces) {
            int a = f[0], b = f[1], c = f[2];
            int ab = mid(a, b, midpoints), bc = mid(b, c, midpoints), ca = mid(c, a, midpoints);
            int[][] tris = {{a, ab, ca}, {b, bc, ab}, {c, ca, bc}, {ab, bc, ca}};
            for (int[] tri : tris)
                for (int i = 0; i < 3; i++) {
                    int x = tri[i], y = tri[(i + 1) % 3];
                    // The key is unique while indices stay below 1000 (here under 42). The set
                    // keeps each shared edge once.
                    long key = (long) Math.min(x, y) * 1000 + Math.max(x, y);
                    if (edges.add(key)) EDGES.add(new int[]{Math.min(x, y), Math.max(x, y)});
                }
        }
    }

    private static int mid(int a, int b, Map<Long, Integer> cache) {
        // Adjacent faces reuse a cached midpoint instead of adding a duplicate vertex.
        long key = (long) Math.min(a, b) * 1000 + Math.max(a, b);
        Integer have = cache.get(key);
        if (have != null) return have;
        VERTS.add(VERTS.get(a).add(VERTS.get(b)).normalize());
        cache.put(key, VERTS.size() - 1);
        return VERTS.size() - 1;
    }
}
