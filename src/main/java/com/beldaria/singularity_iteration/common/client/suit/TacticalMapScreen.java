/*
 * Draws a client-side, rotatable orthographic 3D map of the ground around the player. Over it go
 * scanned structure sites, their chests, ore hits, nearby living entities and the player marker,
 * with a toolbar on top and a side panel listing sites and their combined loot. On open it samples
 * column heights and colours into flat arrays and asks the server for a scan, whose result is read
 * from the static TacticalScan.LAST each frame. The map layers turn world points into screen
 * points through project, which needs the trig and centre values that setupCamera stores at the
 * start of render. Input changes the camera, toggles, slice plane and selection, and every slice
 * change resamples, which also drops the cached terrain paint order.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.client.integration.RecipeLookup;
import com.beldaria.singularity_iteration.common.client.suit.nano.QuantumClient;
import com.beldaria.singularity_iteration.common.suit.TacticalScan;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * All map state lives in the instance, so each newly opened screen starts with the default camera,
 * every layer on, no slice and no selection.
 */
@OnlyIn(Dist.CLIENT)
public class TacticalMapScreen extends Screen {

    /** Sampling grid: 97x97 columns at stride 2 blocks = 192-block window around the player. */
    static final int RADIUS = 96;
    static final int STRIDE = 2;
    /**
     * 96 * 2 / 2 + 1 = 97 samples per axis; index k = i * N + j with i along X and j along Z, and
     * sample i sits at originX - RADIUS + i * STRIDE, so i = 0 gives -96 and i = 96 gives +96
     * blocks.
     */
    static final int N = RADIUS * 2 / STRIDE + 1;
    /**
     * Width of the right-hand panel; the map centre, click routing and scroll routing all exclude
     * this strip.
     */
    private static final int PANEL_W = 168;
    private static final int BAR_H = 16;
    /**
     * Sentinel for a column with no sample (unloaded chunk, or nothing solid below the slice);
     * MIN_VALUE cannot clash with a real block Y.
     */
    private static final int NONE = Integer.MIN_VALUE;

    // Sampled heightmap (world Y of the top non-air block, below an optional slice plane) + colour.
    private final int[] heights = new int[N * N];
    /**
     * RGB without alpha, indexed like heights; only meaningful where heights is not NONE.
     */
    private final int[] color = new int[N * N];
    /**
     * originX, originZ and baseY are the player's block position at the last resample; projection
     * is relative to them, so the map stays anchored there when the player walks.
     */
    private int originX;
    private int originZ;
    private int baseY;
    /** Slice plane; null = full depth. */
    private Integer slice;

    // Camera / view state.
    private float yaw = 0f;   // degrees
    /**
     * Input keeps tilt within 20..88 degrees; PAGE keys and drags use the same clamp.
     */
    private float tilt = 55f; // degrees (isometric-ish)
    /**
     * Scroll keeps zoom within 0.5..14 screen pixels per block.
     */
    private float zoom = 3f;
    /**
     * Pan is in world blocks and is added to the origin inside project, so panning shifts every
     * layer alike.
     */
    private float panX, panZ; // world offset in blocks

    // Toggles.
    private boolean showTerrain = true;
    private boolean showStructures = true;
    private boolean showChests = true;
    private boolean showContacts = true;

    /**
     * Index into the current sites() list, -1 for none; being an index, it can point at a
     * different site once a new scan arrives.
     */
    private int selected = -1;
    /**
     * First visible site row; drawPanel clamps it every frame, so scroll handling can push it out
     * of range freely.
     */
    private int panelScroll;

    // Cached painter's order + the angles it was built for.
    private Integer[] order;
    /**
     * NaN never compares equal, so a NaN here forces drawTerrain to rebuild the order; resample
     * sets it for that reason.
     */
    private float orderYaw = Float.NaN;
    private float orderTilt = Float.NaN;

    /**
     * Press position, used by mouseDragged to tell a click from a drag before mouseReleased
     * decides whether to pick.
     */
    private double dragX, dragY;
    private boolean dragged;
    /**
     * Game time of the last scan request; it starts at 0, so the throttle only matters for re-init
     * of the same instance.
     */
    private long lastScan;

    // Current camera rotation cache.
    private float cosY, sinY, cosT, sinT, cx, cy;

    public TacticalMapScreen() {
        super(Component.translatable("gui.mio_icif.tactical_map.title"));
    }

    @Override
    protected void init() {
        // init also runs on window resize, so the heightmap is re-read each time.
        resample();
        // A new request goes out only when more than 40 game ticks have passed since this screen's
        // last one.
        if (minecraft != null && minecraft.level != null
                && minecraft.level.getGameTime() - lastScan > 40) {
            requestScan();
        }
        // Drop a selection the new scan result no longer contains.
        TacticalScan.CLIENT_HOOK = () -> {
            // The hook is a static field, so only the most recently opened screen's hook is
            // installed; it clears the selection only when the index runs past the new list.
            if (selected >= sites().size()) {
                selected = -1;
            }
        };
    }

    @Override
    public void removed() {
        // Clearing the static hook stops it from keeping this closed screen reachable and mutating
        // it.
        TacticalScan.CLIENT_HOOK = null;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the map is open.
        return false;
    }

    // ==========================================================================================
    //  Data
    // ==========================================================================================

    private void requestScan() {
        // The request is sent only when a connection exists and it has the payload's channel.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        TacticalScan.Request payload = new TacticalScan.Request();
        if (connection != null && connection.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
        // lastScan is updated even when nothing was sent, so the 40-tick throttle still applies.
        if (minecraft != null && minecraft.level != null) {
            lastScan = minecraft.level.getGameTime();
        }
    }

    private static List<TacticalScan.Site> sites() {
        // Reads the shared static result; before any result arrives every caller gets an empty
        // list.
        TacticalScan.Result r = TacticalScan.LAST;
        return r == null ? List.of() : r.sites();
    }

    /** Re-reads the heightmap around the player, clipped to the slice plane if one is set. */
    private void resample() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            return;
        }
        originX = mc.player.getBlockX();
        originZ = mc.player.getBlockZ();
        baseY = mc.player.getBlockY();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < N; j++) {
                int x = originX - RADIUS + i * STRIDE;
                int z = originZ - RADIUS + j * STRIDE;
                int k = i * N + j;
                m.set(x, baseY, z);
                // Chunk presence is tested at the player's Y; an unloaded column becomes NONE and
                // is skipped by every terrain pass.
                if (!level.hasChunkAt(m)) {
                    heights[k] = NONE;
                    continue;
                }
                // WORLD_SURFACE gives the Y just above the highest non-air block, so subtracting 1
                // lands on that block itself.
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                int y = top;
                // Only columns whose surface rises above the slice are searched; the search walks
                // down at most RADIUS + 1 blocks and never below the build floor, so slice = 40
                // checks 40 down to -56 unless the floor is higher.
                if (slice != null && top > slice) {
                    // Clip to the slice plane: settle on the first non-air block at or below it.
                    y = NONE;
                    for (int yy = slice; yy >= Math.max(level.getMinBuildHeight(), slice - RADIUS); yy--) {
                        m.set(x, yy, z);
                        if (!level.getBlockState(m).isAir()) {
                            y = yy;
                            break;
                        }
                    }
                    if (y == NONE) {
                        heights[k] = NONE;
                        continue;
                    }
                }
                m.set(x, y, z);
                BlockState state = level.getBlockState(m);
                // A map colour of 0 (no colour) becomes stone grey so the column is still visible.
                int c = state.getMapColor(level, m).col;
                if (c == 0) {
                    c = MapColor.STONE.col;
                }
                // Any block with a non-empty fluid state, including waterlogged ones, is painted
                // water blue over its map colour.
                if (!state.getFluidState().isEmpty()) {
                    c = 0x3F76E4; // water
                }
                heights[k] = y;
                color[k] = c;
            }
        }
        // New heights invalidate the depth order even when the camera did not move.
        orderYaw = Float.NaN; // rebuild the painter's order
    }

    // ==========================================================================================
    //  Projection (orthographic isometric)
    // ==========================================================================================

    private void setupCamera() {
        double a = Math.toRadians(yaw);
        double t = Math.toRadians(tilt);
        cosY = (float) Math.cos(a);
        sinY = (float) Math.sin(a);
        cosT = (float) Math.cos(t);
        sinT = (float) Math.sin(t);
        // The map's centre ignores the panel and sits half a toolbar lower; with width 480, cx =
        // (480 - 168) / 2 = 156.
        cx = (width - PANEL_W) / 2f;
        cy = (height + BAR_H) / 2f;
    }

    /**
     * Translates relative to the panned origin, rotates about the vertical by yaw into u (screen
     * right) and v (toward the viewer), then tilts: screen y mixes v * sinT with height * cosT,
     * and out[2] is depth, larger meaning nearer. Example at yaw 0, zoom 3: a point 10 blocks east
     * at player height gives u = 10, v = 0, so it lands 30 px right of cx.
     */
    private float[] project(double x, double y, double z, float[] out) {
        double dx = x - (originX + panX);
        double dy = y - baseY;
        double dz = z - (originZ + panZ);
        double u = dx * cosY - dz * sinY;
        double v = dx * sinY + dz * cosY;
        out[0] = (float) (cx + u * zoom);
        out[1] = (float) (cy + (v * sinT - dy * cosT) * zoom);
        out[2] = (float) (v * cosT + dy * sinT);
        return out;
    }

    // ==========================================================================================
    //  Render
    // ==========================================================================================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Fills the whole screen first, because renderBackground below draws nothing.
        g.fill(0, 0, width, height, 0xF0060C14);
        // Must run before any draw call, since every projection reads the cached cos/sin and
        // centre.
        setupCamera();
        if (showTerrain) {
            drawTerrain(g);
        }
        drawGrid(g);
        if (showStructures) {
            drawStructures(g);
        }
        drawOres(g);
        if (showContacts) {
            drawContacts(g, partial);
        }
        drawPlayer(g, partial);
        drawToolbar(g, mouseX, mouseY);
        drawPanel(g, mouseX, mouseY);
        // super.render comes last so any widgets draw over the map.
        super.render(g, mouseX, mouseY, partial);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The map paints its own background.
    }

    private void drawTerrain(GuiGraphics g) {
        // Zoom and pan only scale the depths or shift them by a constant, so the order needs
        // rebuilding only when yaw, tilt or the heights change.
        if (order == null || orderYaw != yaw || orderTilt != tilt) {
            // Painter's order: columns sorted by projected depth, ascending.
            float[] depth = new float[N * N];
            float[] p = new float[3];
            List<Integer> idx = new ArrayList<>(N * N);
            for (int i = 0; i < N; i++) {
                for (int j = 0; j < N; j++) {
                    int k = i * N + j;
                    if (heights[k] == NONE) {
                        continue;
                    }
                    project(originX - RADIUS + i * STRIDE, heights[k], originZ - RADIUS + j * STRIDE, p);
                    depth[k] = p[2];
                    idx.add(k);
                }
            }
            // Ascending depth paints far columns first so nearer ones overwrite them; overlap is
            // decided only by this order.
            idx.sort((first, second) -> Float.compare(depth[first], depth[second]));
            order = idx.toArray(new Integer[0]);
            orderYaw = yaw;
            orderTilt = tilt;
        }

        // All terrain quads go into the GUI buffer and are pushed by the flush at the end, before
        // grid lines and markers are drawn over them.
        VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f mat = g.pose().last().pose();
        // half = 1, so each top face spans the full 2-block stride and meets its neighbours with
        // no gaps.
        float half = STRIDE / 2f;
        float[] a = new float[3];
        float[] b = new float[3];
        float[] c = new float[3];
        float[] d = new float[3];
        // Which side faces get drawn for the current yaw.
        boolean east = sinY > 0;
        boolean west = sinY < 0;
        boolean south = cosY > 0;
        boolean north = cosY < 0;
        for (int k : order) {
            int i = k / N;
            int j = k % N;
            double x = originX - RADIUS + i * STRIDE;
            double z = originZ - RADIUS + j * STRIDE;
            // The top face sits at y + 1, the upper surface of the sampled block.
            int y = heights[k] + 1;
            int col = color[k];
            // Hill shading against the western neighbour: brighter when it is lower, darker when higher.
            int prevHeight = i > 0 ? heights[k - N] : NONE;
            float shade = prevHeight != NONE && prevHeight < heights[k] ? 1.12f
                    : prevHeight != NONE && prevHeight > heights[k] ? 0.82f : 1.0f;
            // On a cutaway, columns more than 24 blocks below the slice are dimmed a further 30%.
            if (slice != null && heights[k] < slice - 24) {
                shade *= 0.7f; // depth cue on the cutaway
            }
            // argb clamps each channel after shading; e.g. 0x3F76E4 at 1.12 gives 70, 132 and 255
            // (228 * 1.12 clamped).
            int top = argb(col, shade, 224);
            project(x - half, y, z - half, a);
            project(x + half, y, z - half, b);
            project(x + half, y, z + half, c);
            project(x - half, y, z + half, d);
            quad(vc, mat, a, b, c, d, top);
            // Side faces to any lower neighbour (or a depth wall when hanging over nothing).
            if (east) {
                // k + N is the east neighbour; past the grid edge NONE is passed, which side turns
                // into a short wall.
                side(vc, mat, i < N - 1 ? heights[k + N] : NONE, heights[k], x + half, z - half, x + half, z + half,
                        argb(col, 0.66f, 224));
            }
            if (west) {
                side(vc, mat, i > 0 ? heights[k - N] : NONE, heights[k], x - half, z + half, x - half, z - half,
                        argb(col, 0.66f, 224));
            }
            if (south) {
                // k + 1 is the next sample along Z, the south neighbour; north uses k - 1.
                side(vc, mat, j < N - 1 ? heights[k + 1] : NONE, heights[k], x + half, z + half, x - half, z + half,
                        argb(col, 0.52f, 224));
            }
            if (north) {
                side(vc, mat, j > 0 ? heights[k - 1] : NONE, heights[k], x - half, z - half, x + half, z - half,
                        argb(col, 0.52f, 224));
            }
        }
        g.flush();
    }

    /**
     * Scratch corners reused by every side call so the per-column wall drawing allocates nothing.
     */
    private final float[] sa = new float[3];
    private final float[] sb = new float[3];
    private final float[] sc = new float[3];
    private final float[] sd = new float[3];

    /**
     * A vertical wall from the column's top edge down to the neighbour's top (so cliffs read as
     * cliffs). Drawn only when the neighbour is lower and there is a real height step to show.
     */
    private void side(VertexConsumer vc, Matrix4f mat, int neighbour, int self, double x0, double z0, double x1,
                      double z1, int col) {
        // With no neighbour the wall drops a fixed 4 blocks: self = 64 gives low = 60, a wall from
        // y 65 down to 61. An equal or higher neighbour draws nothing.
        int low = neighbour == NONE ? self - 4 : neighbour;
        if (low >= self) {
            return;
        }
        project(x0, self + 1, z0, sa);
        project(x1, self + 1, z1, sb);
        project(x1, low + 1, z1, sc);
        project(x0, low + 1, z0, sd);
        quad(vc, mat, sa, sb, sc, sd, col);
    }

    /**
     * Vertices go out as a, d, c, b; z is always 0, so which quad shows is decided only by the
     * order of emission.
     */
    private static void quad(VertexConsumer vc, Matrix4f mat, float[] a, float[] b, float[] c, float[] d, int argb) {
        vc.addVertex(mat, a[0], a[1], 0).setColor(argb);
        vc.addVertex(mat, d[0], d[1], 0).setColor(argb);
        vc.addVertex(mat, c[0], c[1], 0).setColor(argb);
        vc.addVertex(mat, b[0], b[1], 0).setColor(argb);
    }

    /**
     * Scales each 8-bit channel by f, clamps at 255 and puts the given alpha in the top byte.
     */
    private static int argb(int rgb, float f, int alpha) {
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
        int gg = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((rgb & 0xFF) * f));
        return (alpha << 24) | (r << 16) | (gg << 8) | b;
    }

    /** Grid lines every 16 blocks so scale is readable while rotating. */
    private void drawGrid(GuiGraphics g) {
        float[] a = new float[3];
        float[] b = new float[3];
        // The grid lies on the slice plane when one is set, otherwise at the player's sampled Y.
        int y = slice != null ? slice : baseY;
        // t runs -96, -80, ... 96, giving 13 lines in each direction across the sampled square.
        for (int t = -RADIUS; t <= RADIUS; t += 16) {
            project(originX + t, y, originZ - RADIUS, a);
            project(originX + t, y, originZ + RADIUS, b);
            FcsDraw.line(g, a[0], a[1], b[0], b[1], 0.5f, 0x2235C8FF);
            project(originX - RADIUS, y, originZ + t, a);
            project(originX + RADIUS, y, originZ + t, b);
            FcsDraw.line(g, a[0], a[1], b[0], b[1], 0.5f, 0x2235C8FF);
        }
    }

    /** Stable hue per structure id, derived from its hash code. */
    private static int siteColor(String id) {
        // The low 16 bits of the hash map to a hue in 0..1; String.hashCode is fixed by the
        // language, so an id keeps its colour across runs.
        float hue = (id.hashCode() & 0xFFFF) / 65535f;
        return Color.HSBtoRGB(hue, 0.55f, 1f) & 0xFFFFFF;
    }

    private void drawStructures(GuiGraphics g) {
        List<TacticalScan.Site> sites = sites();
        float[] p = new float[3];
        for (int s = 0; s < sites.size(); s++) {
            TacticalScan.Site site = sites.get(s);
            int rgb = siteColor(site.id());
            boolean sel = s == selected;
            // Anatomy when zoomed in / selected: every assembly piece in a faint tint.
            if (zoom >= 1.5f || sel) {
                for (TacticalScan.Box piece : site.pieces()) {
                    box(g, piece, FcsDraw.argb(rgb, sel ? 0.5f : 0.22f), 0.6f);
                }
            }
            // The whole-site box is drawn after its pieces, and the selected one gets a thicker
            // line.
            box(g, site.box(), FcsDraw.argb(rgb, sel ? 1.0f : 0.75f), sel ? 1.6f : 1.0f);
            // Label above the roof centre.
            TacticalScan.Box b = site.box();
            // Box bounds are inclusive, so + 1 reaches the far face: x0 = 10, x1 = 19 centres on
            // 15.0. pick uses this same point, so clicking a label selects its site.
            project((b.x0() + b.x1() + 1) / 2.0, b.y1() + 1, (b.z0() + b.z1() + 1) / 2.0, p);
            FcsDraw.textCentered(g, shortName(site.id()), p[0], p[1] - 9, FcsDraw.argb(rgb, 1f), 0.6f);
            // Chest pips: small amber diamonds.
            if (showChests) {
                for (TacticalScan.Chest c : site.chests()) {
                    project(c.pos().getX() + 0.5, c.pos().getY() + 1, c.pos().getZ() + 0.5, p);
                    // A 6-pixel diamond one block above the chest's block position.
                    FcsDraw.quad(g, p[0], p[1] - 3, p[0] + 3, p[1], p[0], p[1] + 3, p[0] - 3, p[1], 0xFFFFC940);
                }
            }
        }
    }

    /** A wireframe box = 12 edges of its 8 projected corners. */
    private void box(GuiGraphics g, TacticalScan.Box b, int argb, float w) {
        // The max bounds get + 1 so the wireframe encloses the last block.
        double[] xs = { b.x0(), b.x1() + 1 };
        double[] ys = { b.y0(), b.y1() + 1 };
        double[] zs = { b.z0(), b.z1() + 1 };
        float[][] v = new float[8][];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i chooses x, bit 1 chooses y and bit 2 chooses z, so corner 0 is the min
            // corner and 7 the max.
            v[i] = project(xs[i & 1], ys[(i >> 1) & 1], zs[(i >> 2) & 1], new float[3]);
        }
        // Each pair differs in exactly one bit, giving the four edges along each axis.
        int[][] edges = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 },
                { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };
        for (int[] e : edges) {
            FcsDraw.line(g, v[e[0]][0], v[e[0]][1], v[e[1]][0], v[e[1]][1], w, argb);
        }
    }

    /**
     * Corner scratch reused for every ore hit each frame.
     */
    private final float[][] ore = new float[8][3];

    /** Highlighted ore hits from OreScanner, shown only while the ORE_HOLO synergy is active. */
    private void drawOres(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // The synergy is checked every frame, so ore markers appear or vanish as soon as it
        // changes.
        if (mc.player == null || !QuantumLinks.active(mc.player, QuantumSynergy.ORE_HOLO)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Faces use the same bit layout as box: {2,3,7,6} has the y bit set and is the top,
        // {0,1,5,4} the bottom, then z = 0, z = 1, x = 0 and x = 1.
        int[][] faces = { { 2, 3, 7, 6 }, { 0, 1, 5, 4 }, { 0, 1, 3, 2 }, { 4, 5, 7, 6 }, { 0, 2, 6, 4 }, { 1, 3, 7, 5 } };
        for (OreScanner.Hit hit : OreScanner.hits()) {
            BlockPos pos = hit.pos();
            // Hide ore above the active slice plane.
            if (slice != null && pos.getY() > slice) {
                continue;
            }
            for (int i = 0; i < 8; i++) {
                project(pos.getX() + (i & 1), pos.getY() + ((i >> 1) & 1), pos.getZ() + ((i >> 2) & 1), ore[i]);
            }
            // shimmer swings between 0.5 and 1.0 with a period of about 1.6 s; the position term
            // gives each hit its own phase so they don't pulse together.
            float shimmer = 0.75f + 0.25f * (float) Math.sin(now / 260.0 + pos.asLong() % 17);
            // The factor passed here runs from 0.15 to 0.3 as shimmer varies.
            int fill = FcsDraw.argb(hit.color(), 0.3f * shimmer);
            for (int[] f : faces) {
                FcsDraw.quad(g, ore[f[0]][0], ore[f[0]][1], ore[f[1]][0], ore[f[1]][1],
                        ore[f[2]][0], ore[f[2]][1], ore[f[3]][0], ore[f[3]][1], fill);
            }
            // Re-stroke the top face outline for a crisper silhouette.
            int edge = FcsDraw.argb(hit.color(), 0.9f * shimmer);
            // Outlines corners 2, 3, 7, 6, the top face, drawn after the fills so the edge is not
            // covered.
            FcsDraw.line(g, ore[2][0], ore[2][1], ore[3][0], ore[3][1], 0.6f, edge);
            FcsDraw.line(g, ore[3][0], ore[3][1], ore[7][0], ore[7][1], 0.6f, edge);
            FcsDraw.line(g, ore[7][0], ore[7][1], ore[6][0], ore[6][1], 0.6f, edge);
            FcsDraw.line(g, ore[6][0], ore[6][1], ore[2][0], ore[2][1], 0.6f, edge);
        }
    }

    private void drawContacts(GuiGraphics g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        float[] p = new float[3];
        // Takes entities within 96 blocks in every direction of the player's box, alive ones only.
        for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(RADIUS), LivingEntity::isAlive)) {
            if (e == mc.player) {
                continue;
            }
            Vec3 at = e.getPosition(partial);
            // The marker is at mid-height of the entity's box, using the frame's interpolated
            // position.
            project(at.x, at.y + e.getBbHeight() * 0.5, at.z, p);
            // The first matching check wins: players, then Enemy, then WingmanEntity, then any
            // other living entity.
            int col = e instanceof Player ? 0xFF4DE1FF
                    : e instanceof Enemy ? 0xFFFF4D4D
                    : e instanceof WingmanEntity ? 0xFF5CEBFF : 0xFF7CFFB2;
            // A 3x3 pixel square centred on the projected point.
            g.fill((int) p[0] - 1, (int) p[1] - 1, (int) p[0] + 2, (int) p[1] + 2, col);
            // Contacts relayed over the datalink get a ring.
            if (QuantumClient.datalinkSeen().contains(e.getId())) {
                FcsDraw.circle(g, p[0] + 0.5f, p[1] + 0.5f, 4.5f, 1f, 0xFF6FF3D6);
            }
        }
    }

    /** The player marker + a view-direction nub. */
    private void drawPlayer(GuiGraphics g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        Vec3 at = mc.player.getPosition(partial);
        float[] p = project(at.x, at.y + 1.0, at.z, new float[3]);
        double look = Math.toRadians(mc.player.getYRot());
        // Minecraft's yaw puts forward at (-sin, cos) in X/Z, so this point lies 6 blocks ahead of
        // the player at the same height.
        float[] f = project(at.x - Math.sin(look) * 6, at.y + 1.0, at.z + Math.cos(look) * 6, new float[3]);
        FcsDraw.line(g, p[0], p[1], f[0], f[1], 1.5f, 0xFFFFFFFF);
        FcsDraw.disc(g, p[0], p[1], 3f, 0xFFFFFFFF);
    }

    // ==========================================================================================
    //  Toolbar + panel + labels
    // ==========================================================================================

    private static final String[] TOOLS = { "scan", "terrain", "structures", "chests", "contacts", "reset", "slice_down", "slice_up" };

    /**
     * Buttons are 60 px wide on a 62 px pitch, leaving 2 px gaps; toolX(8) = 500 places the slice
     * readout after the last one.
     */
    private int toolX(int i) {
        return 4 + i * 62;
    }

    /**
     * Only the four layer toggles can light up; action tools always show the off colour.
     */
    private boolean toolOn(int i) {
        return switch (i) {
            case 1 -> showTerrain;
            case 2 -> showStructures;
            case 3 -> showChests;
            case 4 -> showContacts;
            default -> false;
        };
    }

    private void drawToolbar(GuiGraphics g, int mx, int my) {
        g.fill(0, 0, width, BAR_H, 0xE00A1622);
        for (int i = 0; i < TOOLS.length; i++) {
            int x = toolX(i);
            // Hover requires the pointer inside the bar's height as well as the button's span.
            boolean hot = mx >= x && mx < x + 60 && my < BAR_H;
            int c = toolOn(i) ? 0xFF4DE1C1 : 0xFF7A8C99;
            g.fill(x, 2, x + 60, BAR_H - 2, hot ? 0x60FFFFFF : 0x30000000);
            g.renderOutline(x, 2, 60, BAR_H - 4, c);
            FcsDraw.textCentered(g, Component.translatable("gui.mio_icif.tactical_map." + TOOLS[i]).getString(),
                    x + 30, 5, 0xFFFFFFFF, 0.6f);
        }
        // Slice plane readout + controls hint.
        String sliceText = Component.translatable("gui.mio_icif.tactical_map.slice",
                slice == null ? "-" : String.valueOf((int) slice)).getString();
        // The slice readout shows "-" when the map has full depth.
        FcsDraw.text(g, sliceText, toolX(TOOLS.length) + 4, 5, 0xFFB8C7D1, 0.6f);
        // The help line uses a separate key when RecipeLookup reports it is available.
        String help = Component.translatable(
                RecipeLookup.available() ? "gui.mio_icif.tactical_map.help.jei" : "gui.mio_icif.tactical_map.help").getString();
        FcsDraw.text(g, help, 4, height - 9, 0xFF8FA3B0, 0.55f);
    }

    /** Aggregated loot of one site: item id → best chance, deduplicated across its chests. */
    private Map<String, Integer> lootOf(TacticalScan.Site site) {
        // LinkedHashMap keeps first-seen order, so loot icons hold their positions from frame to
        // frame.
        Map<String, Integer> out = new LinkedHashMap<>();
        TacticalScan.Result r = TacticalScan.LAST;
        if (r == null) {
            return out;
        }
        for (TacticalScan.Chest c : site.chests()) {
            // Chests whose table has no entry in the result are skipped.
            List<TacticalScan.LootItem> items = r.tables().get(c.table());
            if (items == null) {
                continue;
            }
            for (TacticalScan.LootItem it : items) {
                // Duplicates keep the highest chance: one item at 20% and 35% in two chests shows
                // 35%.
                out.merge(it.item(), it.percent(), Math::max);
            }
        }
        return out;
    }

    /**
     * Where a loot icon was drawn, kept so mouseClicked can hit-test icons.
     */
    private record LootSlot(int x, int y, ItemStack stack, int percent) {}

    /**
     * Cleared and refilled by drawPanel every frame; mouseClicked tests against the most recent
     * frame's slots.
     */
    private final List<LootSlot> lootSlots = new ArrayList<>();

    private void drawPanel(GuiGraphics g, int mx, int my) {
        int x0 = width - PANEL_W;
        int y0 = BAR_H;
        g.fill(x0, y0, width, height, 0xE00A1622);
        g.fill(x0, y0, x0 + 1, height, 0xFF2A4A5E);

        List<TacticalScan.Site> sites = sites();
        FcsDraw.text(g, Component.translatable("gui.mio_icif.tactical_map.sites", sites.size()).getString(),
                x0 + 6, y0 + 5, 0xFF4DE1C1, 0.7f);

        Minecraft mc = Minecraft.getInstance();
        int ly = y0 + 16;
        // At most 8 rows are shown, and at least one row of space is reserved even with no sites
        // so the text below keeps its place.
        int rows = Math.max(1, Math.min(8, sites.size()));
        // Keeps the scroll in 0..sites - rows: 12 sites with 8 rows allow 0..4.
        panelScroll = Math.max(0, Math.min(panelScroll, Math.max(0, sites.size() - rows)));
        for (int r = 0; r < rows && panelScroll + r < sites.size(); r++) {
            int s = panelScroll + r;
            TacticalScan.Site site = sites.get(s);
            int yy = ly + r * 11;
            // No right bound is needed because the panel runs to the screen edge.
            boolean hot = mx >= x0 && my >= yy && my < yy + 11;
            if (s == selected) {
                g.fill(x0 + 2, yy, width - 2, yy + 11, 0x404DE1C1);
            } else if (hot) {
                g.fill(x0 + 2, yy, width - 2, yy + 11, 0x20FFFFFF);
            }
            TacticalScan.Box b = site.box();
            // Horizontal distance only, since the player's own Y is used as the target height.
            double dist = mc.player == null ? 0 : Math.sqrt(mc.player.distanceToSqr((b.x0() + b.x1()) / 2.0,
                    mc.player.getY(), (b.z0() + b.z1()) / 2.0));
            FcsDraw.text(g, shortName(site.id()), x0 + 6, yy + 2, FcsDraw.argb(siteColor(site.id()), 1f), 0.65f);
            FcsDraw.textRight(g, Math.round(dist) + "m", width - 6, yy + 2, 0xFFB8C7D1, 0.65f);
        }

        lootSlots.clear();
        // The bounds check covers a selection left over from an older, longer list.
        if (selected >= 0 && selected < sites.size()) {
            TacticalScan.Site site = sites.get(selected);
            TacticalScan.Box b = site.box();
            // Details start below the list's reserved rows whether or not all rows are filled.
            int dy = ly + rows * 11 + 6;
            FcsDraw.text(g, site.id(), x0 + 6, dy, FcsDraw.argb(siteColor(site.id()), 1f), 0.6f);
            // Sizes are inclusive block counts: x0 = 10, x1 = 19 reports 10.
            FcsDraw.text(g, Component.translatable("gui.mio_icif.tactical_map.size",
                    b.x1() - b.x0() + 1, b.y1() - b.y0() + 1, b.z1() - b.z0() + 1,
                    site.pieces().size(), site.chests().size()).getString(), x0 + 6, dy + 9, 0xFFB8C7D1, 0.55f);
            // Loot strip — true item rendering with chance %, hover for the tooltip.
            FcsDraw.text(g, Component.translatable("gui.mio_icif.tactical_map.loot").getString(),
                    x0 + 6, dy + 20, 0xFFFFC940, 0.6f);
            int ix = 0;
            int iy = dy + 30;
            ItemStack hover = ItemStack.EMPTY;
            int hoverPercent = 0;
            for (Map.Entry<String, Integer> en : lootOf(site).entrySet()) {
                // A malformed id string parses to null and is skipped.
                ResourceLocation id = ResourceLocation.tryParse(en.getKey());
                if (id == null) {
                    continue;
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
                if (stack.isEmpty()) {
                    continue; // item id unknown to this instance's registry
                }
                // Icons sit on a 19 px pitch, 8 per row, with rows 22 px apart.
                int sx = x0 + 6 + ix * 19;
                int sy = iy;
                // Drawing stops when the next row would come within 30 px of the bottom.
                if (sy > height - 30) {
                    break;
                }
                g.renderItem(stack, sx, sy);
                FcsDraw.text(g, en.getValue() + "%", sx, sy + 15, 0xFFB8C7D1, 0.45f);
                // Only drawn icons get a slot, so clicks never hit a skipped or cut-off item.
                lootSlots.add(new LootSlot(sx, sy, stack, en.getValue()));
                // The hovered stack is only recorded here; the tooltip is drawn after the loop so
                // no later icon paints over it.
                if (mx >= sx && mx < sx + 16 && my >= sy && my < sy + 16) {
                    hover = stack;
                    hoverPercent = en.getValue();
                }
                if (++ix >= 8) {
                    ix = 0;
                    iy += 22;
                }
            }
            // The no-loot note appears only for sites with no chests; chests whose items all fail
            // to resolve leave an empty strip.
            if (site.chests().isEmpty()) {
                FcsDraw.text(g, Component.translatable("gui.mio_icif.tactical_map.no_loot").getString(),
                        x0 + 6, iy, 0xFF8FA3B0, 0.55f);
            }
            if (!hover.isEmpty()) {
                // Copied into a new list because lines are appended below.
                List<Component> tip = new ArrayList<>(getTooltipFromItem(Minecraft.getInstance(), hover));
                tip.add(Component.translatable("gui.mio_icif.tactical_map.chance", hoverPercent).withStyle(ChatFormatting.GOLD));
                if (RecipeLookup.available()) {
                    tip.add(Component.translatable("gui.mio_icif.tactical_map.jei").withStyle(ChatFormatting.DARK_GRAY));
                }
                g.renderComponentTooltip(font, tip, mx, my);
            }
        } else {
            FcsDraw.text(g, Component.translatable(sites.isEmpty() ? "gui.mio_icif.tactical_map.none"
                    : "gui.mio_icif.tactical_map.pick").getString(), x0 + 6, ly + rows * 11 + 8, 0xFF8FA3B0, 0.6f);
        }
    }

    /**
     * Strips everything up to the first colon: "minecraft:village" gives "village"; an id without
     * one is kept whole.
     */
    private static String shortName(String id) {
        int c = id.indexOf(':');
        return c >= 0 ? id.substring(c + 1) : id;
    }

    // ==========================================================================================
    //  Input
    // ==========================================================================================

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Every press resets the drag state, so mouseReleased can tell whether this press moved.
        dragX = mx;
        dragY = my;
        dragged = false;
        // Clicks anywhere in the bar are consumed, even in the gaps between buttons.
        if (my < BAR_H) {
            for (int i = 0; i < TOOLS.length; i++) {
                if (mx >= toolX(i) && mx < toolX(i) + 60) {
                    tool(i);
                    return true;
                }
            }
            return true;
        }
        // Panel clicks are always consumed; loot icons are tested first because they sit below the
        // list rows.
        if (mx >= width - PANEL_W) {
            // Loot item hit → item/recipe lookup.
            for (LootSlot s : lootSlots) {
                if (mx >= s.x() && mx < s.x() + 16 && my >= s.y() && my < s.y() + 16) {
                    // The second argument is true for a button-1 click.
                    RecipeLookup.show(s.stack(), button == 1);
                    return true;
                }
            }
            int ly = BAR_H + 16;
            // (my - 32) / 11 gives the row: my = 60 yields 2. The cast truncates toward zero, so
            // the my >= ly check keeps clicks just above the list from landing on row 0.
            int row = (int) ((my - ly) / 11.0);
            List<TacticalScan.Site> sites = sites();
            if (my >= ly && row >= 0 && row < 8 && panelScroll + row < sites.size()) {
                selected = panelScroll + row;
            }
            return true;
        }
        // Clicks on the map itself fall through; selection happens on release instead.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Only a left release that did not drag, inside the map area, picks a site.
        if (!dragged && button == 0 && mx < width - PANEL_W && my > BAR_H) {
            pick(mx, my);
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double ddx, double ddy) {
        // A Manhattan distance over 3 px from the press counts as a drag, which blocks the pick on
        // release.
        if (Math.abs(mx - dragX) + Math.abs(my - dragY) > 3) {
            dragged = true;
        }
        // Left drag rotates, 0.5 degrees of yaw and -0.4 degrees of tilt per pixel. Any other
        // button or a shift-drag pans, dividing by zoom to turn pixels into blocks and the
        // vertical part by sinT to undo the tilt's foreshortening.
        if (button == 0 && !hasShiftDown()) {
            yaw = (yaw + (float) ddx * 0.5f) % 360f;
            tilt = Math.max(20f, Math.min(88f, tilt - (float) ddy * 0.4f));
        } else {
            // Other buttons / shift-drag pan the map.
            pan(-ddx / zoom, -ddy / zoom / Math.max(0.2, sinT));
        }
        return true;
    }

    /** Screen-space pan → world offset along the current view axes. */
    private void pan(double screenU, double screenV) {
        // Inverse of the yaw rotation in project, so a pan along screen axes becomes the matching
        // world X/Z offset.
        panX += (float) (screenU * cosY + screenV * sinY);
        panZ += (float) (-screenU * sinY + screenV * cosY);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (mx >= width - PANEL_W) {
            // One row per notch in the scroll's direction; the range is clamped later in
            // drawPanel.
            panelScroll -= (int) Math.signum(sy);
            return true;
        }
        // Each notch scales zoom by 1.15 (3 becomes 3.45); any scroll value that is not positive
        // zooms out.
        zoom = (float) Math.max(0.5, Math.min(14.0, zoom * (sy > 0 ? 1.15 : 1 / 1.15)));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Keys reuse the toolbar actions: [ is slice down (6), ] is slice up (7), R is reset (5).
        switch (key) {
            case GLFW.GLFW_KEY_LEFT_BRACKET -> tool(6);
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> tool(7);
            case GLFW.GLFW_KEY_R -> tool(5);
            case GLFW.GLFW_KEY_BACKSPACE -> {
                // Backspace returns to full depth and must resample, since the heights stored are
                // clipped.
                slice = null;

                resample();
            }
            // Arrow keys pan 8 blocks along the view axes whatever the zoom.
            case GLFW.GLFW_KEY_LEFT -> pan(-8, 0);
            case GLFW.GLFW_KEY_RIGHT -> pan(8, 0);
            case GLFW.GLFW_KEY_UP -> pan(0, -8);
            case GLFW.GLFW_KEY_DOWN -> pan(0, 8);
            case GLFW.GLFW_KEY_PAGE_UP -> tilt = Math.min(88f, tilt + 5f);
            case GLFW.GLFW_KEY_PAGE_DOWN -> tilt = Math.max(20f, tilt - 5f);
            default -> {
                // Unhandled keys go to the base screen, so Escape still closes the map.
                return super.keyPressed(key, scan, mods);
            }
        }
        return true;
    }

    private void tool(int i) {
        switch (i) {
            case 0 -> {
                // The scan tool also re-reads the heightmap around the player's current position
                // and ignores the 40-tick throttle.
                resample();
                requestScan();
            }
            case 1 -> showTerrain = !showTerrain;
            case 2 -> showStructures = !showStructures;
            case 3 -> showChests = !showChests;
            case 4 -> showContacts = !showContacts;
            case 5 -> {
                yaw = 0;
                tilt = 55;
                zoom = 3;
                // Reset leaves the slice plane unchanged.
                panX = panZ = 0;
            }
            case 6 -> {
                // With no slice the first step starts from the player's sampled Y: baseY 64 gives
                // 60, then 56. resample re-reads baseY but leaves the slice value as it is.
                slice = (slice == null ? baseY : slice) - 4;

                resample();
            }
            case 7 -> {
                slice = (slice == null ? baseY : slice) + 4;

                resample();
            }
        }
        // The click sound plays for every index passed in, including unmatched ones.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.6f, 0.25f));
        }
    }

    /** Select the site with the nearest roof-centre label to the click (within 24 px). */
    private void pick(double mx, double my) {
        List<TacticalScan.Site> sites = sites();
        float[] p = new float[3];
        // Compares squared distances, so 24 * 24 = 576 limits picks to 24 px without a square
        // root.
        double best = 24 * 24;
        int found = -1;
        for (int s = 0; s < sites.size(); s++) {
            TacticalScan.Box b = sites.get(s).box();
            project((b.x0() + b.x1() + 1) / 2.0, b.y1() + 1, (b.z0() + b.z1() + 1) / 2.0, p);
            double d = (p[0] - mx) * (p[0] - mx) + (p[1] - my) * (p[1] - my);
            if (d < best) {
                best = d;
                found = s;
            }
        }
        // A click far from every label sets -1, clearing the selection.
        selected = found;
    }
}
