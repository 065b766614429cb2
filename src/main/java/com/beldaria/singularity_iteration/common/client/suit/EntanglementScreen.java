/*
 * Shows the player's installed quantum units as nodes on a ring, with the synergies between them
 * drawn as lines, next to a scrollable list of every synergy with its state and a footer with link
 * count, compute core state and bandwidth load. Each frame, render rebuilds the node positions in
 * nodeAt, and the mouse handlers hit-test against those positions, so input always uses the layout
 * of the last drawn frame. Pressing the left button on a node records it in dragFrom, and
 * releasing over a partner node sends one toggle request. Clicking a list row sends that row's
 * toggle directly. The screen keeps no link state of its own: every frame reads links, capacity
 * and activity from QuantumLinks again.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.screen.SiGuiTheme;
import com.beldaria.singularity_iteration.common.client.suit.nano.QuantumClient;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumBandwidth;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumPackets;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;
import com.beldaria.singularity_iteration.core.api.suit.SuitSynergies;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum-link schedule.
 *
 * Left: the constellation — every installed quantum unit is a node, pulsing
 * while the unit is active. Right: the link schedule — every synergy from
 * QuantumLinks.allKeys, each LINKED / OVER CAP / OFFLINE / READY / MISSING.
 * The bottom line carries the link count, the compute core state and the
 * bandwidth load against its budget.
 *
 * Drag from one node to another to toggle that link, or click a schedule
 * row. Every toggle is a request sent to the server.
 */
public final class EntanglementScreen extends Screen {
    /**
     * W and H are the panel size. GRAPH is the side of the square constellation and also the
     * height of the schedule column. ROW is the pitch of a schedule row, so (150 - 6) / 15 gives 9
     * visible rows.
     */
    private static final int W = 316, H = 206, GRAPH = 150, ROW = 15;

    /**
     * Opaque ARGB colours; the other colours in this class are 24-bit and get their alpha from
     * FcsDraw.argb or from OR-ing 0xFF000000.
     */
    private static final int DARK = 0xFF0A0F16;
    private static final int GRID = 0xFF141C26;
    private static final int TEXT = 0xFFDCEBF5;
    private static final int DIM = 0xFF6F8494;

    @Nullable
    private final Screen parent;
    /**
     * Top-left corner of the panel, set in init and shared by render and mouseClicked so that
     * their layouts match.
     */
    private int left;
    private int top;
    /**
     * Index of the first visible schedule row. mouseScrolled may push it past the end, and render
     * clamps it on the next frame.
     */
    private int scroll;
    /**
     * Client ticks since the screen opened. It drives every animation phase and times the no-pair
     * note.
     */
    private int ticks;

    /*
     * Node positions from the last render, used for drag-linking: a drag
     * from one node to another toggles the synergy of those two units. A
     * drop on a node with no shared synergy shows a note and plays the
     * denied sound.
     */
    private final java.util.Map<String, float[]> nodeAt = new java.util.LinkedHashMap<>();
    /**
     * Unit key of the node grabbed by a left press, or null when no drag is running. It is set in
     * mouseClicked and cleared on any left release.
     */
    @Nullable
    private String dragFrom;
    /**
     * Starts 100 ticks in the past, so ticks - missAt is at least 30 from the start and the
     * no-pair note stays hidden until the first deny.
     */
    private int missAt = -100;

    public EntanglementScreen(@Nullable Screen parent) {
        super(Component.translatable("gui.mio_icif.entangle.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres the panel; for example, a 427-wide window gives left = (427 - 316) / 2 = 55.
        left = (width - W) / 2;
        top = (height - H) / 2;
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one. With no parent, setScreen(null) closes the
        // GUI.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** installed quantum units, in slot order — the constellation's nodes */
    private java.util.Map<String, ItemStack> nodes(LocalPlayer player) {
        // Insertion order fixes each node's angle on the ring, so it follows slot order HEAD,
        // CHEST, LEGS, FEET and then the order of units within each piece.
        java.util.Map<String, ItemStack> out = new java.util.LinkedHashMap<>();
        for (var slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            if (!SuitModules.isQuantumPiece(piece)) continue;
            for (var u : SuitModules.installed(piece).units()) {
                // A unit key seen in an earlier slot wins, and later duplicates are ignored. The
                // tier passed to unitStack is never below 1.
                if (!out.containsKey(u.key())) out.put(u.key(),
                        u.unitStack(Math.max(1, SuitModules.tier(piece, u.key()))));
            }
        }
        return out;
    }

    private static int color(String key) {
        QuantumSynergy s = QuantumSynergy.byId(key);
        // Falls back to a fixed cyan when the key is not a QuantumSynergy.
        return s != null ? s.color : 0x9EF0FF;
    }

    private static Component name(String key) {
        QuantumSynergy s = QuantumSynergy.byId(key);
        if (s != null) return Component.translatable(s.nameKey());
        // Name lookup tries QuantumSynergy first, then the SuitSynergies registry, and finally
        // shows the raw key as literal text.
        var e = SuitSynergies.get(key);
        return e == null ? Component.literal(key) : Component.translatable(e.nameKey());
    }

    private static String descKey(String key) {
        QuantumSynergy s = QuantumSynergy.byId(key);
        if (s != null) return s.descKey();
        var e = SuitSynergies.get(key);
        // Registry synergies have their description key built as the name key plus ".desc". An
        // unknown key is returned as is, which the translatable component then shows verbatim.
        return e == null ? key : e.nameKey() + ".desc";
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderTransparentBackground(g);
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        // With no player, only the dimmed background is drawn, and nodeAt keeps the positions from
        // the last full frame.
        if (player == null) return;
        // The partial tick makes t fractional, so the pulses and helix phases move smoothly
        // between ticks.
        float t = ticks + partial;
        SiGuiTheme.panel(g, left, top, W, H);
        g.drawString(font, title, left + 8, top + 6, 0x303438, false);
        // The schedule starts 6 px right of the graph and is 316 - 150 - 20 = 146 px wide, so its
        // right edge sits at left + 309.
        int gx = left + 7, gy = top + 18;
        int lx = gx + GRAPH + 6, lw = W - GRAPH - 20;

        // —— the constellation ———————————————————————————————————————————
        g.fill(gx, gy, gx + GRAPH, gy + GRAPH, DARK);
        g.fill(lx, gy, lx + lw, gy + GRAPH, DARK);
        // Grid lines every 10 px, 14 in each direction, inside the 150 px square.
        for (int k = 10; k < GRAPH; k += 10) {
            g.fill(gx + k, gy, gx + k + 1, gy + GRAPH, GRID);
            g.fill(gx, gy + k, gx + GRAPH, gy + k + 1, GRID);
        }
        java.util.Map<String, ItemStack> nodes = nodes(player);
        java.util.Map<String, float[]> at = nodeAt;
        // Cleared and refilled each frame so that nodeUnder hit-tests against the nodes actually
        // on screen, including after a unit is removed.
        at.clear();
        float cx = gx + GRAPH / 2f;
        float cy = gy + GRAPH / 2f;
        // Ring radius is 150 * 0.36 = 54 px around the square's centre.
        float r = GRAPH * 0.36f;
        // Guards the angle step against a division by zero. With no nodes the loop does not run.
        int n = Math.max(1, nodes.size());
        int i = 0;
        for (String key : nodes.keySet()) {
            // Starts at -π/2, the top of the ring, and steps evenly. Because screen y grows
            // downward, four nodes land at top, right, bottom and left.
            double ang = -Math.PI / 2 + i++ * Math.PI * 2 / n;
            at.put(key, new float[]{cx + (float) Math.cos(ang) * r, cy + (float) Math.sin(ang) * r});
        }
        java.util.List<String> keys = QuantumLinks.allKeys();
        // links drawn for RIGHT NOW — schedule order, capped by capacity
        java.util.List<String> linked = QuantumLinks.links(QuantumLinks.hub(player));
        int capacity = QuantumLinks.capacity(player);
        for (String key : keys) {
            String[] u = QuantumLinks.units(key);
            // A synergy gets a line only when it resolves to a unit pair and both units are
            // installed nodes.
            if (u == null || !at.containsKey(u[0]) || !at.containsKey(u[1])) continue;
            float[] a = at.get(u[0]), b = at.get(u[1]);
            int col = color(key);
            // Example: with capacity 2 and linked [A, B, C], C sits at index 2 and is drawn
            // dashed, as if unlinked.
            boolean isLinked = linked.contains(key) && linked.indexOf(key) < capacity;
            boolean works = isLinked && QuantumLinks.active(player, key);
            if (works) {
                helix(g, a, b, col, t); // a live entanglement coils between its two nodes
            } else if (isLinked) {
                FcsDraw.line(g, a[0], a[1], b[0], b[1], 1f, FcsDraw.argb(col, 0.55F)); // linked but inactive
            } else {
                FcsDraw.dashed(g, a[0], a[1], b[0], b[1], 3f, 0.7F, FcsDraw.argb(col, 0.28F)); // not linked
            }
        }
        String hoverNode = null;
        for (java.util.Map.Entry<String, float[]> e : at.entrySet()) {
            float[] p = e.getValue();
            UnitRef u = UnitRef.byKey(e.getKey());
            int col = u == null ? 0x9EF0FF : u.color();
            boolean active = u != null && SuitModules.isActive(player, u);
            // Active nodes breathe by ±1.2 px around a half-size of 11. Adding p[0] to the phase
            // keeps nodes from pulsing in step.
            float s = 11f + (active ? 1.2f * (float) Math.sin(t * 0.15f + p[0]) : 0f);
            // A dark filled diamond goes under the item icon first, then four edges drawn bright
            // when active and faded when not.
            FcsDraw.quad(g, p[0], p[1] - s, p[0] + s, p[1], p[0], p[1] + s, p[0] - s, p[1], FcsDraw.argb(0x0A0F16, 0.95F));
            FcsDraw.line(g, p[0], p[1] - s, p[0] + s, p[1], 1f, FcsDraw.argb(col, active ? 0.95F : 0.4F));
            FcsDraw.line(g, p[0] + s, p[1], p[0], p[1] + s, 1f, FcsDraw.argb(col, active ? 0.95F : 0.4F));
            FcsDraw.line(g, p[0], p[1] + s, p[0] - s, p[1], 1f, FcsDraw.argb(col, active ? 0.95F : 0.4F));
            FcsDraw.line(g, p[0] - s, p[1], p[0], p[1] - s, 1f, FcsDraw.argb(col, active ? 0.95F : 0.4F));
            // Flushes the batched shapes before the item icon is drawn.
            g.flush();
            g.renderItem(nodes.get(e.getKey()), (int) p[0] - 8, (int) p[1] - 8);
            // The hover box is ±10 px around the node centre. nodeUnder, which drives drag and
            // click, uses ±11.
            if (Math.abs(mouseX - p[0]) < 10 && Math.abs(mouseY - p[1]) < 10) hoverNode = e.getKey();
        }
        // the DRAG — from the grabbed node to the cursor; over a valid
        // partner the readiness tints to the link that would form
        String dragKey = null;
        // If the grabbed unit is no longer a node, no drag visual is drawn, but dragFrom stays set
        // until the release.
        if (dragFrom != null && at.containsKey(dragFrom)) {
            float[] a = at.get(dragFrom);
            String over = nodeUnder(mouseX, mouseY);
            // A link is previewed only when the cursor is over a different node that shares a
            // synergy with the grabbed one.
            dragKey = over == null || over.equals(dragFrom) ? null : synergyOf(dragFrom, over);
            int col = dragKey != null ? color(dragKey) : 0x9EF0FF;
            // Over a partner, the preview snaps to a faster helix between the two nodes. Otherwise
            // a dashed line follows the cursor.
            if (dragKey != null) helix(g, a, at.get(over), col, t * 1.6f);
            else FcsDraw.dashed(g, a[0], a[1], mouseX, mouseY, 4f, 1.2F, FcsDraw.argb(col, 0.8F));
            FcsDraw.circle(g, mouseX, mouseY, 3f + (float) Math.sin(t * 0.4f), 1f, FcsDraw.argb(col, 0.9F));
        }
        // a recent drop on a node with no shared synergy
        if (ticks - missAt < 30) {
            Component miss = Component.translatable("gui.mio_icif.entangle.no_pair");
            g.drawCenteredString(font, miss, gx + GRAPH / 2, gy + GRAPH - 12, 0xFFFF7A6A);
        }
        if (nodes.isEmpty()) {
            Component none = Component.translatable("gui.mio_icif.entangle.no_units");
            for (FormattedCharSequence line : font.split(none, GRAPH - 12)) {
                g.drawString(font, line, gx + 6, (int) cy - 4, DIM, false);
                cy += 10;
            }
        }

        // —— the schedule ———————————————————————————————————————————————
        String hoverRow = null;
        int rows = (GRAPH - 6) / ROW;
        // Keeps scroll within 0 to size - 9. For example, 12 keys allow at most 3, and 9 or fewer
        // keys force 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, keys.size() - rows)));
        for (int k = scroll; k < keys.size() && k < scroll + rows; k++) {
            String key = keys.get(k);
            int ry = gy + 3 + (k - scroll) * ROW;
            boolean isLinked = linked.contains(key);
            // Unlike the constellation, the schedule reports a link past capacity as OVER CAP
            // instead of drawing it as unlinked.
            boolean overCap = isLinked && linked.indexOf(key) >= capacity;
            boolean works = isLinked && !overCap && QuantumLinks.active(player, key);
            boolean available = QuantumLinks.available(player, key);
            // Row hit band from ry - 1 to ry + 13. mouseClicked repeats this exact test, so both
            // must change together.
            boolean hot = mouseX >= lx && mouseX < lx + lw && mouseY >= ry - 1 && mouseY < ry + ROW - 2;
            if (hot) {
                g.fill(lx + 1, ry - 1, lx + lw - 1, ry + ROW - 2, 0x30FFFFFF);
                hoverRow = key;
            }
            int col = color(key);
            g.fill(lx + 2, ry, lx + 4, ry + ROW - 3, 0xFF000000 | col);
            g.drawString(font, font.plainSubstrByWidth(name(key).getString(), lw - 60), lx + 7, ry + 2,
                    works || available || isLinked ? TEXT : DIM, false);
            // State precedence is LINKED, then OVER CAP, then OFFLINE (linked but inactive), then
            // READY (available but unlinked), then MISSING.
            String state = works ? "LINKED" : overCap ? "OVER CAP" : isLinked ? "OFFLINE"
                    : available ? "READY" : "MISSING";
            // Green for working, amber for any linked but non-working state, light blue for ready
            // and dim for missing.
            int sc = works ? 0xFF5CFF9A : overCap || isLinked
                    ? 0xFFFFB347 : available ? 0xFF9FDFFF : DIM;
            g.drawString(font, state, lx + lw - 4 - font.width(state), ry + 2, sc, false);
            // a failed link result from the server blinks under its row
            int result = QuantumClient.linkResult(key);
            // Only result codes above 1 are flagged. The same code selects the red line in the
            // hovered row's tooltip.
            if (result > 1) {
                // The underline alternates between full and half alpha every 4 ticks.
                float blink = (ticks / 4) % 2 == 0 ? 1.0F : 0.5F;
                g.fill(lx + 1, ry + ROW - 3, lx + lw - 1, ry + ROW - 2,
                        FcsDraw.argb(0xFF5A4C, blink));
            }
        }

        // —— bandwidth budget ——————————————————————————————————————————
        int fy = gy + GRAPH + 6;
        int used = 0;
        // Counts only linked keys that resolve to a unit pair, and the display caps the count at
        // capacity. For example, 3 resolvable links with capacity 2 show as 2 of 2.
        for (String key : linked) if (QuantumLinks.units(key) != null) used++;
        // An empty hub string replaces the link count with a no-hub message.
        Component links = QuantumLinks.hub(player).isEmpty()
                ? Component.translatable("gui.mio_icif.entangle.no_hub")
                : Component.translatable("gui.mio_icif.entangle.links", Math.min(used, capacity), capacity);
        g.drawString(font, links, left + 8, fy, 0x303438, false);
        // bandwidth load against the budget, red when over
        int load = QuantumBandwidth.load(player);
        int budget = QuantumBandwidth.budget(player);
        Component qb = Component.translatable("gui.mio_icif.entangle.bandwidth", load, budget);
        g.drawString(font, qb, left + W - 8 - font.width(qb), fy, load > budget ? 0xFFC8423C : 0x303438, false);
        // the compute core's state, between the link count and the bandwidth
        // readout, with the active core count when more than one
        QuantumLinks.CoreState core = QuantumLinks.computeCoreState(player);
        if (core != QuantumLinks.CoreState.NONE) {
            int cores = QuantumLinks.activeComputeCores(player);
            Component cs = Component.translatable(
                    "gui.mio_icif.entangle.core." + core.name().toLowerCase(Locale.ROOT));
            // Appends a multiplication sign and the count, for example " ×3".
            if (cores > 1) cs = cs.copy().append(" \u00d7" + cores);
            int csx = left + 8 + font.width(links) + 8;
            // Space between the link text and the bandwidth text. For example, if csx is left +
            // 100 and qb is 80 wide, room = 308 - 80 - 8 - 100 = 120. At 20 px or less, the core
            // state is skipped.
            int room = left + W - 8 - font.width(qb) - 8 - csx;
            if (room > 20) g.drawString(font, font.plainSubstrByWidth(cs.getString(), room), csx, fy,
                    core == QuantumLinks.CoreState.ACTIVE ? 0xFF7FD8FF : 0xFFFFB347, false);
        }
        // The fill fraction is capped at 1, and the divisor is at least 1. Load 30 against budget
        // 0 gives 30 / 1, which is capped to a full red bar.
        SiGuiTheme.bar(g, left + 8, fy + 11, W - 16, 4, Math.min(1.0, (double) load / Math.max(1, budget)),
                load > budget ? 0xFFE04030 : 0xFF6E9ACB, load > budget ? 0xFFF07060 : 0xFF3A6EA5);

        // Tooltip priority: a partner under a drag first, then the hovered row, then the hovered
        // node. A drag that is not over a partner shows no tooltip.
        if (dragKey != null) {
            boolean isLinked = linked.contains(dragKey);
            g.renderComponentTooltip(font, java.util.List.of(
                    name(dragKey).copy().withStyle(ChatFormatting.AQUA),
                    Component.translatable(descKey(dragKey)).withStyle(ChatFormatting.GRAY),
                    Component.translatable(isLinked ? "gui.mio_icif.entangle.release_unlink"
                            : "gui.mio_icif.entangle.release_link")
                            .withStyle(isLinked ? ChatFormatting.GOLD : ChatFormatting.GREEN)), mouseX, mouseY);
        } else if (dragFrom == null) {
            if (hoverRow != null) {
                List<Component> tip = new ArrayList<>();
                tip.add(name(hoverRow).copy().withStyle(ChatFormatting.AQUA));
                tip.add(Component.translatable(descKey(hoverRow)).withStyle(ChatFormatting.GRAY));
                String[] u = QuantumLinks.units(hoverRow);
                if (u != null) {
                    UnitRef a = UnitRef.byKey(u[0]), b = UnitRef.byKey(u[1]);
                    tip.add(Component.translatable("gui.mio_icif.entangle.units",
                            a == null ? Component.literal(u[0]) : Component.translatable(a.nameKey()),
                            b == null ? Component.literal(u[1]) : Component.translatable(b.nameKey()))
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
                int result = QuantumClient.linkResult(hoverRow);
                // The result code is appended to the key, so each failure code has its own text.
                if (result > 1) tip.add(Component.translatable("gui.mio_icif.entangle.result." + result)
                        .withStyle(ChatFormatting.RED));
                tip.add(Component.translatable("gui.mio_icif.entangle.click").withStyle(ChatFormatting.DARK_GRAY));
                g.renderComponentTooltip(font, tip, mouseX, mouseY);
            } else if (hoverNode != null) {
                UnitRef u = UnitRef.byKey(hoverNode);
                if (u != null) g.renderComponentTooltip(font, List.of(Component.translatable(u.nameKey())), mouseX, mouseY);
            }
        }
    }

    /** A sine-wave double helix between two points, pulsing along the span. */
    private static void helix(GuiGraphics g, float[] a, float[] b, int col, float t) {
        // Each strand offsets points along the perpendicular by an amplitude of 3.2 * sin(uπ),
        // which is zero at both ends, so the strands meet the nodes. The second strand is shifted
        // by π and drawn white at half alpha.
        float dx = b[0] - a[0], dy = b[1] - a[1];
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Near-coincident points would make the perpendicular divide by almost zero, so nothing is
        // drawn.
        if (len < 1) return;
        float nx = -dy / len, ny = dx / len; // perpendicular
        int seg = 24;
        for (int strand = 0; strand < 2; strand++) {
            float px = a[0], py = a[1];
            for (int i = 1; i <= seg; i++) {
                float u = i / (float) seg;
                float amp = 3.2f * (float) Math.sin(u * Math.PI);
                float off = amp * (float) Math.sin(u * 14f - t * 0.35f + strand * Math.PI);
                float x = a[0] + dx * u + nx * off, y = a[1] + dy * u + ny * off;
                float pulse = 0.55f + 0.45f * (float) Math.sin(u * 9f - t * 0.5f);
                FcsDraw.line(g, px, py, x, y, 1.1f, FcsDraw.argb(strand == 0 ? col : 0xFFFFFF,
                        (strand == 0 ? 0.95f : 0.5f) * pulse));
                px = x;
                py = y;
            }
        }
    }

    /** The node (unit key) under the cursor in the constellation, if any. */
    @Nullable
    private String nodeUnder(double mouseX, double mouseY) {
        // Scans in node order and returns the first node whose ±11 px box holds the cursor.
        for (java.util.Map.Entry<String, float[]> e : nodeAt.entrySet()) {
            float[] p = e.getValue();
            if (Math.abs(mouseX - p[0]) < 11 && Math.abs(mouseY - p[1]) < 11) return e.getKey();
        }
        return null;
    }

    /** The synergy id joining two unit ids, or null. */
    @Nullable
    private static String synergyOf(String unitA, String unitB) {
        for (String key : QuantumLinks.allKeys()) {
            String[] u = QuantumLinks.units(key);
            if (u == null) continue;
            // The match ignores order, so (A, B) and (B, A) both find the first key in allKeys
            // order that joins them.
            if ((u[0].equals(unitA) && u[1].equals(unitB)) || (u[0].equals(unitB) && u[1].equals(unitA))) return key;
        }
        return null;
    }

    /**
     * Only asks the server to toggle. No local state changes here, and the rows keep redrawing
     * from QuantumLinks.
     */
    private void send(String key) {
        if (minecraft == null) return;
        ClientPacketListener connection = minecraft.getConnection();
        var payload = new QuantumPackets.LinkToggle(key);
        // The packet goes out only when the connection has the channel registered. The click sound
        // plays either way.
        if (connection != null && connection.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(mio_icif_sounds.UI_CLICK.get(), 1.2F, 0.4F));
    }

    /** Marks a failed drop and plays the denied sound. */
    private void deny() {
        missAt = ticks;
        if (minecraft != null) minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(mio_icif_sounds.NANO_DENIED.get(), 1.0F, 0.4F));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a node is held, drag events are consumed so that the base Screen does not handle
        // them.
        if (dragFrom != null) return true; // a drag in progress owns the mouse
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any left release ends the drag. A drop on empty space or on the grabbed node itself
        // cancels it silently.
        if (button == 0 && dragFrom != null) {
            String over = nodeUnder(mouseX, mouseY);
            String key = over == null || over.equals(dragFrom) ? null : synergyOf(dragFrom, over);
            if (key != null) send(key);
            else if (over != null && !over.equals(dragFrom)) deny(); // dropped on a non-partner node — nothing entangles there
            dragFrom = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks only, and only with a player present. Other buttons go straight to the base
        // handler.
        if (button == 0 && minecraft != null && minecraft.player != null) {
            // drag-link: grabbing a node starts a line; the TOGGLE fires on
            // release over a partner
            String node = nodeUnder(mouseX, mouseY);
            // Grabbing a node sends nothing. The toggle waits for the release.
            if (node != null) {
                dragFrom = node;
                return true;
            }
            // Recomputes render's layout so that the row hit bands match what was drawn.
            int gy = top + 18, lx = left + 7 + GRAPH + 6, lw = W - GRAPH - 20;
            java.util.List<String> keys = QuantumLinks.allKeys();
            int rows = (GRAPH - 6) / ROW;
            // Uses scroll as render last clamped it, so a click maps to the visible row.
            for (int k = scroll; k < keys.size() && k < scroll + rows; k++) {
                int ry = gy + 3 + (k - scroll) * ROW;
                if (mouseX >= lx && mouseX < lx + lw && mouseY >= ry - 1 && mouseY < ry + ROW - 2) {
                    send(keys.get(k));
                    return true;
                }
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves exactly one row per scroll event in the direction of scrollY, wherever the cursor
        // is. Only the lower bound is enforced here, and render applies the upper bound.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        return true;
    }
}
