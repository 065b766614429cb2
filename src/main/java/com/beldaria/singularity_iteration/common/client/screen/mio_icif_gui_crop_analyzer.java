/*
 * Client screen for the crop analyzer menu, with three tabbed pages: a 27-slot seed scan grid, a
 * breeding-research page with a scrollable candidate list, and a gene-engineering page with three
 * draggable stat tracks. Most actions reach the server as inventory button clicks with numeric
 * ids, while dragging a gene target sends a SetGene packet instead. Everything drawn is read back
 * from the menu on each frame: the page, unlock state, synced data slots for progress and status
 * codes, the candidates and the gene values. updateWidgets runs at init and on every container
 * tick to show, hide and enable buttons from that state. listScroll and dragStat are the only
 * interaction state the screen keeps itself.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.client.screen.widget.SiButton;
import com.beldaria.singularity_iteration.common.crop.CropTaxonomy;
import com.beldaria.singularity_iteration.common.menu.tool.CropAnalyzerMenu;
import com.beldaria.singularity_iteration.common.menu.tool.CropScannerPacket;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;
import com.beldaria.singularity_iteration.core.runtime.crop.BreedingResearch;
import com.beldaria.singularity_iteration.core.runtime.crop.ScannerMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-only screen built on mio_icif_screen, overriding its init, tick, label, lamp and tooltip
 * hooks.
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_crop_analyzer
        extends mio_icif_screen<CropAnalyzerMenu> {

    /**
     * Prefix for the screen's own translation keys, joined by concatenation such as K +
     * "tab.breed"; plant names use their own keys instead.
     */
    private static final String K = "gui.mio_icif.crop_scanner.";

    /* ── layout constants ── */
    private static final int LIST_X    = 28, LIST_Y = 30, LIST_W = 118, LIST_ROW = 9, LIST_ROWS = 5;
    /**
     * Shared by the breeding research bar and the gene synthesis bar, which are drawn in the same
     * place on their pages.
     */
    private static final int BAR_X     = 28, BAR_Y = 78, BAR_W = 116;
    /**
     * Stat rows start at y 31 and step 15 px, so they sit at 31, 46 and 61; the +/- buttons,
     * trackAt and statRowAt all use this spacing.
     */
    private static final int STAT_X    = 28, STAT_Y = 31, STAT_H = 15;
    /**
     * Track x and width set both the drawn bar and the pixel-to-value mapping in setFromTrack, so
     * changing them moves the drag hit area too.
     */
    private static final int TRACK_X   = 92, TRACK_W = 48;   /* stat track, right of the value read-out */
    private static final int ENERGY_X  = 120, ENERGY_Y = 90, ENERGY_W = 48;
    /**
     * The UU tank gauge is a 16x2 strip under the catalyst slot, and its tooltip hit box is taken
     * from these same values.
     */
    private static final int UU_GAUGE_X = 8, UU_GAUGE_Y = 82, UU_GAUGE_W = 16;

    /**
     * Tab buttons, where the index equals the page number and the button id sent by click.
     */
    private final SiButton[] tabs = new SiButton[3];
    private SiButton unlock, breedToggle, geneToggle;
    /**
     * Minus and plus buttons for each gene stat: index 0 is growth, 1 is gain and 2 is resistance,
     * matching the labels in renderGene.
     */
    private final SiButton[] minus = new SiButton[3], plus = new SiButton[3];

    /**
     * Index of the first visible candidate row. It is clamped against the list size on each
     * breed-page render and on each scroll, so it stays in range when the list shrinks.
     */
    private int listScroll;
    /**
     * Index of the stat whose track is being dragged, or -1 when no drag is active; mouseClicked
     * sets it and a left-button release clears it.
     */
    private int dragStat = -1;

    public mio_icif_gui_crop_analyzer(CropAnalyzerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        // Tall enough for the main block, the service row and the player inventory, which ends at
        // y 209.
        this.imageHeight = 216;
    }

    @Override
    protected void init() {
        // super.init runs first so leftPos and topPos, which place every button below, are set.
        super.init();
        this.inventoryLabelX = 8;
        // Sits just above the player inventory grid, which starts at y 133.
        this.inventoryLabelY = 123;
        String[] names = {"tab.analysis", "tab.breed", "tab.gene"};
        for (int i = 0; i < 3; i++) {
            final int page = i;
            // Tabs are 54 px wide, starting at x 7, 61 and 115, and each sends its page number as
            // the button id.
            tabs[i] = addRenderableWidget(new SiButton(leftPos + 7 + i * 54, topPos + 16, 54, 12,
                    Component.translatable(K + names[i]), b -> click(page)));
        }
        // One install button serves both locked pages. Its id is worked out when pressed: 3 on the
        // breeding page, 4 otherwise. It is only visible on pages 1 and 2, so in practice 4 means
        // the gene page.
        unlock = addRenderableWidget(new SiButton(leftPos + 112, topPos + 71, 54, 13,
                Component.translatable(K + "install"), b -> click(menu.page() == 1 ? 3 : 4)));
        // Start/stop for breeding research, id 5. updateWidgets swaps its glyph between ▶ and ■.
        breedToggle = addRenderableWidget(new SiButton(leftPos + 147, topPos + 53, 24, 13,
                Component.literal("▶"), b -> click(5)));
        geneToggle = addRenderableWidget(new SiButton(leftPos + 147, topPos + 74, 24, 12,
                Component.literal("▶"), b -> click(6)));
        for (int s = 0; s < 3; s++) {
            final int stat = s;
            int y = topPos + STAT_Y + s * STAT_H;
            // Button id is 8 + stat*4 + offset, where offset is 0 for minus, 1 for plus, 2 for
            // shift-minus and 3 for shift-plus. For example, shift-plus on resistance (stat 2)
            // gives 8 + 8 + 3 = 19, so ids run from 8 to 19.
            minus[s] = addRenderableWidget(new SiButton(leftPos + 143, y, 13, 12,
                    Component.literal("-"), b -> click(8 + stat * 4 + (hasShiftDown() ? 2 : 0))));
            plus[s] = addRenderableWidget(new SiButton(leftPos + 157, y, 13, 12,
                    Component.literal("+"), b -> click(8 + stat * 4 + (hasShiftDown() ? 3 : 1))));
        }
        // Syncs visibility and enabled state right away, so buttons don't show with default state
        // until the first container tick.
        updateWidgets();
    }

    /**
     * Sends the id through the vanilla container-button path, so the server-side menu handles it.
     * Nothing is sent while there is no client or game mode.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Widget state is rebuilt every tick from synced menu data, so server-side changes show up
        // without any event.
        updateWidgets();
    }

    private void updateWidgets() {
        // Buttons don't exist until init has run, so a call before that returns early.
        if (tabs[0] == null) return;
        int page = menu.page();
        for (int i = 0; i < 3; i++) tabs[i].selected(page == i);
        boolean locked = !menu.pageUnlocked(page);
        // The install button appears only on a breed or gene page that is still locked.
        unlock.visible = page != 0 && locked;
        // Enabled when the inventory covers every requirement, or for a player with instant build
        // (creative). && binds tighter than ||, so the creative check only replaces canAfford.
        unlock.active = unlock.visible && (canAfford(page) || minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild);

        boolean breed = page == 1 && !locked;
        boolean gene = page == 2 && !locked;
        breedToggle.visible = breed;
        // A nonzero data(34) is read as breeding running. The button then shows ■ and stays
        // enabled so the run can be stopped.
        boolean breedRun = menu.data(34) != 0;
        breedToggle.setMessage(Component.literal(breedRun ? "■" : "▶"));
        // When idle, starting breeding needs a selected candidate.
        breedToggle.active = breedRun || menu.selectedCandidate() != null;
        geneToggle.visible = gene;
        // data(39) plays the same role for gene synthesis. trackAt also refuses drags while it is
        // nonzero.
        boolean geneRun = menu.data(39) != 0;
        geneToggle.setMessage(Component.literal(geneRun ? "■" : "▶"));
        int[] cur = menu.geneCurrent();
        // Starting synthesis needs a gene seed, a nonzero cost to reach the target, and at least
        // the required catalyst count. Java's && precedence groups these three checks together,
        // apart from geneRun.
        geneToggle.active = geneRun || cur != null
                && ScannerMath.geneCost(cur, menu.geneTarget()) > 0
                && menu.catalystCount() >= ScannerMath.geneCatalyst(cur, menu.geneTarget());
        for (int s = 0; s < 3; s++) {
            SiButton button = minus[s];
            plus[s].visible = gene;
            button.visible = gene;
            // Stat buttons are locked while synthesis runs or when no gene seed is present, even
            // though they stay visible on the unlocked gene page.
            minus[s].active = plus[s].active = gene && !geneRun && cur != null;
        }
    }

    private boolean canAfford(int page) {
        if (minecraft == null || minecraft.player == null) return false;
        // Page 1 checks the breeding unlock list and any other page checks the gene unlock list.
        CropAnalyzerMenu.Requirement[] req = page == 1 ? CropAnalyzerMenu.BREED_UNLOCK : CropAnalyzerMenu.GENE_UNLOCK;
        for (var r : req)
            if (minecraft.player.getInventory().countItem(r.item()) < r.count()) return false;
        return true;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Draws the panel, then a page-dependent main block, then the service row and player
        // inventory, all relative to the screen's top-left corner.
        SiGuiTheme.panel(g, x, y, imageWidth, imageHeight);
        /* main block */
        SiGuiTheme.groove(g, x + 6, y + 28, imageWidth - 12);
        int page = menu.page();
        if (page == 0) {
            // Page 0 shows the 3x9 scan grid whose slots, indices 0 to 26, renderScanlines
            // overlays.
            for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
                SiGuiTheme.slot(g, x + 7 + c * 18, y + 30 + r * 18);
        } else if (!menu.pageUnlocked(page)) {
            // A locked page replaces its whole main block with the padlock and requirement view.
            renderLocked(g, x, y, page, mouseX, mouseY);
        } else if (page == 1) {
            renderBreed(g, x, y, mouseX, mouseY);
        } else {
            renderGene(g, x, y, mouseX, mouseY);
        }
        /* service row */
        SiGuiTheme.groove(g, x + 6, y + 86, imageWidth - 12);
        // Charge slot at x 7, which holds menu slot 27 going by the empty-glyph check just below.
        SiGuiTheme.slot(g, x + 7, y + 88);
        // Four slots from x 43, matching the upgrade slot indices 28 to 31 in the tooltip switch.
        for (int i = 0; i < 4; i++) SiGuiTheme.slot(g, x + 43 + i * 18, y + 88);
        if (menu.getSlot(27).getItem().isEmpty()) batteryGlyph(g, x + 11, y + 92);
        // The overclocker count comes from data(31). The OC label turns blue once any are present
        // and stays grey otherwise.
        int oc = ScannerMath.overclockers(menu.data(31));
        DspUi.small(g, font, "OC", x + 28, y + 91, oc > 0 ? 0xFF3A6EA5 : 0xFF80868D);
        DspUi.small(g, font, "x" + oc, x + 28, y + 99, oc > 0 ? 0xFF3A6EA5 : 0xFF80868D);
        long energy = menu.energy();
        // Capacity is floored at 1, so zero capacity gives an empty bar instead of dividing 0 by
        // 0.
        long cap = Math.max(1, menu.capacity());
        SiGuiTheme.bar(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_W, 5, (double) energy / cap, 0xFFF5C04A, 0xFFE08A1E);
        String e = DspUi.compact(energy) + " EU";
        // Right-aligned: the x offset subtracts the text width so the label ends at the bar's
        // right edge, x 168.
        DspUi.small(g, font, e, x + ENERGY_X + ENERGY_W - DspUi.smallWidth(font, e), y + ENERGY_Y + 8, 0xFF2A2E33);
        /* player inventory */
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            SiGuiTheme.slot(g, x + 7 + c * 18, y + 133 + r * 18);
        // Hotbar row at y 191, which is the three inventory rows (133 + 3*18 = 187) plus a 4 px
        // gap.
        for (int c = 0; c < 9; c++) SiGuiTheme.slot(g, x + 7 + c * 18, y + 191);
    }

    /** Battery glyph — the empty-state hint for the charge slot. */
    private static void batteryGlyph(GuiGraphics g, int x, int y) {
        g.fill(x + 3, y, x + 7, y + 1, 0x60585D63);   /* terminal */
        g.fill(x + 1, y + 1, x + 9, y + 10, 0x60585D63); /* shell */
        g.fill(x + 2, y + 2, x + 8, y + 9, 0x30FFFFFF); /* interior */
    }

    /* ─────── locked page ─────── */

    private void renderLocked(GuiGraphics g, int x, int y, int page, int mouseX, int mouseY) {
        // The well covers the 162x54 main block that the page content would otherwise fill.
        SiGuiTheme.well(g, x + 7, y + 31, 162, 54);
        int lx = x + 13, ly = y + 36;   /* pixel padlock */
        // Shackle bar and its two legs, then the lock body with an orange face and a dark keyhole,
        // all inside a 10x13 box.
        g.fill(lx + 2, ly, lx + 8, ly + 1, 0xFF585D63);
        g.fill(lx + 1, ly + 1, lx + 2, ly + 5, 0xFF585D63);
        g.fill(lx + 8, ly + 1, lx + 9, ly + 5, 0xFF585D63);
        g.fill(lx, ly + 5, lx + 10, ly + 13, 0xFF585D63);
        g.fill(lx + 1, ly + 6, lx + 9, ly + 12, 0xFFD2902A);
        g.fill(lx + 4, ly + 8, lx + 6, ly + 11, 0xFF585D63);
        Component head = Component.translatable(K + (page == 1 ? "locked_breed" : "locked_gene"));
        // The heading is fitted to 138 px, from x 27 to the well's inner right edge.
        drawFitted(g, font, head, x + 27, y + 35, 138, 0xFF2A2E33, false);
        drawFitted(g, font, Component.translatable(K + "locked_hint"), x + 27, y + 45, 138, 0xFF80868D, false);
        CropAnalyzerMenu.Requirement[] req = page == 1 ? CropAnalyzerMenu.BREED_UNLOCK : CropAnalyzerMenu.GENE_UNLOCK;
        for (int i = 0; i < req.length; i++) {
            // Icons are spaced 32 px apart at y 63. lockedTip uses the same offsets for its hover
            // boxes, so the two must change together.
            int ix = x + 12 + i * 32, iy = y + 63;
            ItemStack icon = new ItemStack(req[i].item());
            g.renderItem(icon, ix, iy);
            int have = minecraft != null && minecraft.player != null ? minecraft.player.getInventory().countItem(req[i].item()) : 0;
            // The shown count is capped at 999 to keep the label short; 1500 items show as
            // "999/64". The colour test below still uses the uncapped count.
            String t = Math.min(have, 999) + "/" + req[i].count();
            DspUi.small(g, font, t, ix + 17, iy + 9, have >= req[i].count() ? 0xFF2E7D3E : 0xFFB0352F);
        }
    }

    /* ─────── breeding page ─────── */

    private void renderBreed(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        /* two parent slots with a cross mark, then the product slot */
        SiGuiTheme.slot(g, x + 7, y + 32);
        // Parent slots at y 32 and y 62, the tooltip's slots 32 and 33, with the cross mark drawn
        // between them.
        SiGuiTheme.slot(g, x + 7, y + 62);
        g.drawString(font, "×", x + 13, y + 51, 0x303438, false);
        // Product slot, slot 34 in the tooltip switch.
        SiGuiTheme.slot(g, x + 151, y + 32);
        /* candidate list */
        SiGuiTheme.well(g, x + LIST_X, y + LIST_Y, LIST_W, LIST_ROWS * LIST_ROW + 2);
        List<BreedingResearch.Candidate> list = menu.candidates();
        BreedingResearch.Candidate selected = menu.selectedCandidate();
        // Clamped so the last page of rows stays full. With 7 candidates and 5 rows the scroll
        // ranges from 0 to 2; with 5 or fewer it is held at 0.
        listScroll = Mth.clamp(listScroll, 0, Math.max(0, list.size() - LIST_ROWS));
        if (list.isEmpty()) {
            drawFitted(g, font, Component.translatable(K + "need_parents"), x + LIST_X + 3, y + LIST_Y + 12, LIST_W - 6, 0xFF80868D, false);
            drawFitted(g, font, Component.translatable(K + "need_parents2"), x + LIST_X + 3, y + LIST_Y + 23, LIST_W - 6, 0xFF80868D, false);
        }
        // Absolute candidate index under the mouse, or -1, compared against listScroll + r below.
        int hovered = listRowAt(mouseX, mouseY);
        for (int r = 0; r < LIST_ROWS && listScroll + r < list.size(); r++) {
            BreedingResearch.Candidate c = list.get(listScroll + r);
            int ry = y + LIST_Y + 1 + r * LIST_ROW;
            // A row counts as selected by identity, or by key equality with the selected
            // candidate, so an equal-key object in the list is still highlighted.
            boolean sel = c == selected || selected != null && c.key().equals(selected.key());
            if (sel) {
                // The highlight stops 4 px short of the right edge, leaving the scrollbar column
                // clear.
                g.fill(x + LIST_X + 1, ry, x + LIST_X + LIST_W - 4, ry + LIST_ROW, 0xFF3A6EA5);
            } else if (hovered == listScroll + r) {
                g.fill(x + LIST_X + 1, ry, x + LIST_X + LIST_W - 4, ry + LIST_ROW, 0x303A6EA5);
            }
            int color = sel ? 0xFFFFFFFF : 0xFF2A2E33;
            String cost = DspUi.compact(c.cost());
            int cw = DspUi.smallWidth(font, cost);
            // The name is drawn at 0.75 scale inside a pushed pose so the scale doesn't leak into
            // later drawing.
            g.pose().pushPose();
            g.pose().translate(x + LIST_X + 3, ry + 2, 0);
            g.pose().scale(0.75F, 0.75F, 1.0F);
            // The free width is divided by 0.75 because it is measured in scaled units. With a 20
            // px cost label, (118 - 12 - 20) / 0.75 gives 114 scaled px, about 86 on screen.
            drawFitted(g, font, Component.translatable(c.plant().getTranslationKey()), 0, 0, (int) ((LIST_W - 12 - cw) / 0.75F), color, false);
            g.pose().popPose();
            // The cost label is right-aligned to end 6 px inside the well, before the scrollbar.
            DspUi.small(g, font, cost, x + LIST_X + LIST_W - 6 - cw, ry + 2, sel ? 0xFFDDE8F5 : 0xFF6B737D);
        }
        if (list.size() > LIST_ROWS) {   /* scrollbar */
            // The track is 43 px high (5 rows of 9, minus 2).
            int trackH = LIST_ROWS * LIST_ROW - 2;
            // The knob size is proportional to the visible share, with a 6 px minimum. With 10
            // candidates it is 43*5/10 = 21 px.
            int knobH = Math.max(6, trackH * LIST_ROWS / list.size());
            // The knob offset scales with scroll over its maximum. With 10 candidates and scroll
            // 5, it is (43 - 21) * 5/5 = 22, which is the bottom.
            int ky = (int) ((trackH - knobH) * ((double) listScroll / (list.size() - LIST_ROWS)));
            g.fill(x + LIST_X + LIST_W - 3, y + LIST_Y + 2, x + LIST_X + LIST_W - 2, y + LIST_Y + 2 + trackH, 0x40585D63);
            g.fill(x + LIST_X + LIST_W - 3, y + LIST_Y + 2 + ky, x + LIST_X + LIST_W - 2, y + LIST_Y + 2 + ky + knobH, 0xFF3A6EA5);
        }
        /* research progress bar */
        float p = menu.data(32) / 1000.0F;
        // data(32) is read as per-mille research progress, so 500 fills half the bar.
        SiGuiTheme.bar(g, x + BAR_X, y + BAR_Y, BAR_W, 5, p, 0xFFC08AF0, 0xFF8A5BD0);
    }

    /* ─────── gene engineering page ─────── */

    private void renderGene(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        SiGuiTheme.slot(g, x + 7, y + 32);   /* gene seed */
        SiGuiTheme.slot(g, x + 7, y + 62);   /* catalyst */
        // A faint UU hint marks the catalyst slot, menu slot 36, while it is empty.
        if (menu.getSlot(36).getItem().isEmpty()) DspUi.small(g, font, "UU", x + 11, y + 68, 0x80585D63);
        /* UU tank gauge */
        int uu = Math.min(menu.uuStored(), 4000);
        // A 1 px frame around the 16x2 gauge strip.
        g.fill(x + UU_GAUGE_X - 1, y + UU_GAUGE_Y - 1, x + UU_GAUGE_X + UU_GAUGE_W + 1, y + UU_GAUGE_Y + 3, 0xFF7A7F85);
        g.fill(x + UU_GAUGE_X, y + UU_GAUGE_Y, x + UU_GAUGE_X + UU_GAUGE_W, y + UU_GAUGE_Y + 2, 0xFFEEF0F1);
        if (uu > 0) {
            // Fill is in proportion to the 4000 cap with at least 1 px for any stored amount: 1000
            // gives 4 px, and 100 rounds to 0 and is raised to 1.
            int w = Math.max(1, uu * UU_GAUGE_W / 4000);
            g.fill(x + UU_GAUGE_X, y + UU_GAUGE_Y, x + UU_GAUGE_X + w, y + UU_GAUGE_Y + 2, 0xFFB04ADB);
        }
        /* three stat rows: current→target bar + read-out */
        int[] cur = menu.geneCurrent();
        // The target array is read only when cur is non-null in the loop below.
        int[] tgt = menu.geneTarget();
        String[] labels = {"stat.growth", "stat.gain", "stat.resistance"};
        int[] colors = {0xFF3C9A52, 0xFFC07A10, 0xFF2A6E8A};
        for (int s = 0; s < 3; s++) {
            int ry = y + STAT_Y + s * STAT_H;
            drawFitted(g, font, Component.translatable(K + labels[s]), x + STAT_X, ry + 2, 32, colors[s], false);
            // Shows "current→target", for example "12→15", or "--" without a gene seed.
            String value = cur == null ? "--" : cur[s] + "→" + tgt[s];
            // Green when the target is above current, red when below, dark when equal, and grey
            // with no seed.
            int vc = cur == null ? 0xFF80868D : tgt[s] > cur[s] ? 0xFF2E7D3E : tgt[s] < cur[s] ? 0xFFB0352F : 0xFF2A2E33;
            DspUi.small(g, font, value, x + STAT_X + 34, ry + 3, vc);
            int tx = x + TRACK_X, ty = ry + 4;
            g.fill(tx - 1, ty - 1, tx + TRACK_W + 1, ty + 5, 0xFF7A7F85);
            g.fill(tx, ty, tx + TRACK_W, ty + 4, 0xFFEEF0F1);
            if (cur != null) {
                // The gradient fills up to the target on a 0 to 31 scale: 31 fills all 48 px, and
                // 15 fills 15*48/31 = 23 px.
                int fill = tgt[s] * TRACK_W / 31;
                g.fillGradient(tx, ty, tx + fill, ty + 4, DspUi.brighten(colors[s]), colors[s]);
                // Scaled by TRACK_W - 1 so value 31 lands on the last pixel, tx + 47.
                int mark = tx + cur[s] * (TRACK_W - 1) / 31;
                g.fill(mark, ty - 2, mark + 1, ty + 6, 0xFF2A2E33);   /* current-value marker */
                // Scaled by TRACK_W - 3 so the 3 px knob at value 31 starts at tx + 45 and still
                // ends inside the track.
                int knob = tx + tgt[s] * (TRACK_W - 3) / 31;
                g.fill(knob, ty - 2, knob + 3, ty + 6, 0xFFFFFFFF);   /* draggable target marker */
                g.renderOutline(knob, ty - 2, 3, 8, 0xFF585D63);
            }
        }
        /* synthesis progress bar */
        float p = menu.data(35) / 1000.0F;
        SiGuiTheme.bar(g, x + BAR_X, y + BAR_Y, BAR_W, 5, p, 0xFF7FE0F0, 0xFF2A9AB8);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Labels are drawn in coordinates relative to the screen's top-left corner, unlike
        // renderBg, which adds leftPos and topPos.
        drawTitle(g);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x303438, false);
        int page = menu.page();
        // The scan overlay is drawn only on the analysis page, where the 27 scan slots are shown.
        if (page == 0) renderScanlines(g);
        Component status = statusText(page);
        // Status sits at y 109, fitted to 160 px, and is skipped when statusText gives null.
        if (status != null) drawFitted(g, font, status, 8, 109, 160, statusColor(page), false);
    }

    /** Per-slot scan progress, drawn at z+300 over the items. */
    private void renderScanlines(GuiGraphics g) {
        // Game time drives the pulse animation. It falls back to 0 without a level, which freezes
        // the pulse.
        long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0;
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        for (int i = 0; i < 27; i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            // Slot i maps to column i % 9 and row i / 9. For example, slot 10 is at (26, 49), one
            // pixel inside its frame from renderBg.
            int sx = 8 + (i % 9) * 18, sy = 31 + (i / 9) * 18;
            boolean seed = !stack.isEmpty() && stack.getItem() instanceof ICropSeedItem;
            if (!seed) continue;
            ICropSeedItem seedItem = (ICropSeedItem) stack.getItem();
            // A scan level of 4 or more is shown as finished with a green corner mark, and no
            // progress is drawn.
            if (seedItem.cropScanLevel(stack) >= 4) {   /* analyzed: corner glint */
                g.fill(sx + 13, sy, sx + 16, sy + 1, 0xFF3C9A52);
                g.fill(sx + 15, sy, sx + 16, sy + 3, 0xFF3C9A52);
                continue;
            }
            // Per-slot scan progress in per-mille, read from data slots 2 to 28.
            int permille = menu.data(2 + i);
            if (permille <= 0) {   /* un-scanned */
                // With no progress and status code 2 in data(40), the same code statusText shows
                // as no_energy, a red line marks the slot's bottom edge.
                if (menu.data(40) == 2)
                    g.fill(sx, sy + 15, sx + 16, sy + 16, 0xA0C8423C);   /* no-energy line */
                continue;
            }
            // Progress becomes a row from 0 to 15: 500 per-mille gives 8, and 1000 would give 16
            // but is capped at 15 so the line stays inside the slot.
            int line = Math.min(15, permille * 16 / 1000);   /* wash fills top-down */
            g.fill(sx, sy, sx + 16, sy + line, 0x2E5FD3F5);
            // Alpha swings between 0x40 and 0xE0 as the sine goes from -1 to 1. Each slot is
            // offset by i*3 ticks so the lines don't pulse together.
            int pulse = (int) (0x90 + 0x50 * Math.sin((time + i * 3) * 0.6));   /* scan-line breathes */
            // The alpha is shifted into the top byte and OR-ed with the cyan RGB.
            g.fill(sx, sy + line, sx + 16, sy + line + 1, pulse << 24 | 0x7FF0FF);
            // Soft fringes above and below the scan line, guarded so neither is drawn outside the
            // 16 slot rows.
            if (line > 0) g.fill(sx, sy + line - 1, sx + 16, sy + line, 0x405FD3F5);
            if (line < 15) g.fill(sx, sy + line + 1, sx + 16, sy + line + 2, 0x305FD3F5);
        }
        g.pose().popPose();
    }

    /** Status line for the current page; null while the page is locked. */
    private Component statusText(int page) {
        if (page != 0 && !menu.pageUnlocked(page)) return null;
        int oc = ScannerMath.overclockers(menu.data(31));
        // The analysis page counts the seeds still below scan level 4 and adds up their EU/t at
        // the current overclock.
        if (page == 0) {
            int scanning = 0; long eut = 0;
            for (int i = 0; i < 27; i++) {
                ItemStack s = menu.getSlot(i).getItem();
                if (s.getItem() instanceof ICropSeedItem item && item.cropScanLevel(s) < 4) {
                    scanning++;
                    eut += ScannerMath.analysisEuPerTick(s.getCount(), oc);
                }
            }
            // data(40): 1 is running, with seed count, EU/t and cycle duration (ticks / 20 gives
            // seconds); 2 is out of energy; any other value is idle.
            return switch (menu.data(40)) {
                case 1 -> Component.translatable(K + "scan_running",
                        scanning, DspUi.compact(eut), DspUi.duration(ScannerMath.analysisTicks(oc) / 20.0));
                case 2 -> Component.translatable(K + "no_energy");
                default -> Component.translatable(K + "scan_idle");
            };
        }
        if (page == 1) {
            BreedingResearch.Candidate c = menu.selectedCandidate();
            // data(41) gives the breeding state. The running and default texts need a selected
            // candidate and return null without one, which hides the status line.
            return switch (menu.data(41)) {
                case 1 -> c == null ? null : Component.translatable(K + "breed_running", Component.translatable(c.plant().getTranslationKey()),
                        eta(c.cost(), 1024L, oc, 32));
                case 2 -> Component.translatable(K + "no_energy");
                case 4 -> Component.translatable(K + "output_full");
                case 5 -> Component.translatable(K + "need_parents");
                case 8 -> Component.translatable(K + "select_target");
                case 9 -> Component.translatable(K + "breed_done");
                // Ready text shows the selected candidate's total EU and duration at the current
                // overclock.
                default -> c == null ? null : Component.translatable(K + "breed_ready",
                        DspUi.compact(ScannerMath.researchTotalEu(c.cost(), 1024L, oc)),
                        DspUi.duration(ScannerMath.researchTicks(c.cost(), 1024L, oc) / 20.0));
            };
        }
        int[] cur = menu.geneCurrent();
        int[] tgt = menu.geneTarget();
        // Without a gene seed, cost and catalyst are both 0, so the default case below reports no
        // change.
        long cost = cur == null ? 0 : ScannerMath.geneCost(cur, tgt);
        int uu = cur == null ? 0 : ScannerMath.geneCatalyst(cur, tgt);
        // data(42) gives the gene state. Synthesis uses 2048 as the power argument and data(35)
        // for progress.
        return switch (menu.data(42)) {
            case 1 -> Component.translatable(K + "gene_running", eta(cost, 2048L, oc, 35));
            case 2 -> Component.translatable(K + "no_energy");
            case 3 -> Component.translatable(K + "need_catalyst", uu);
            case 5 -> Component.translatable(K + "need_seed");
            case 7 -> Component.translatable(K + "no_change");
            case 9 -> Component.translatable(K + "gene_done");
            default -> cost == 0 ? Component.translatable(K + "no_change")
                    : Component.translatable(K + "gene_ready",
                            DspUi.compact(ScannerMath.researchTotalEu(cost, 2048L, oc)),
                            DspUi.duration(ScannerMath.researchTicks(cost, 2048L, oc) / 20.0), uu);
        };
    }

    private int statusColor(int page) {
        // Reads the status code from data(40), data(41) or data(42) by page, the same slots
        // statusText uses.
        int code = menu.data(page == 0 ? 40
                : page == 1 ? 41 : 42);
        // Code 1 (running) is blue, codes 2 to 4 are red, 9 (done) is green, and anything else is
        // grey, on every page.
        return switch (code) {
            case 1 -> 0xFF2F5A88;
            case 2, 3, 4 -> 0xFFB0352F;
            case 9 -> 0xFF2E7D3E;
            default -> 0xFF5A6067;
        };
    }

    private String eta(long cost, long power, int oc, int progressIndex) {
        // The total duration comes from cost, power and overclock. The progress slot then gives
        // how much of it is left.
        int ticks = ScannerMath.researchTicks(cost, power, oc);
        double left = ticks * (1.0 - menu.data(progressIndex) / 1000.0) / 20.0;
        // With progress 375 per-mille and 800 total ticks this shows "37%" (integer division) and
        // 800 * 0.625 / 20 = 25 seconds left.
        return (menu.data(progressIndex) / 10) + "% · " + DspUi.duration(left);
    }

    @Override
    protected int statusLampColor() {
        // All three status codes are checked whatever the page. Any running process wins green,
        // then any code 2 gives amber, and otherwise the lamp is grey.
        int a = menu.data(40);
        int b = menu.data(41);
        int c = menu.data(42);
        if (a == 1 || b == 1 || c == 1) return 0xFF3C9A52;
        if (a == 2 || b == 2 || c == 2) return 0xFFD2902A;
        return 0xFF9AA0A6;
    }

    /* ─────── interaction ─────── */

    private int listRowAt(double mx, double my) {
        // Rows only exist on the unlocked breeding page, so elsewhere this always returns -1.
        if (menu.page() != 1 || !menu.pageUnlocked(1)) return -1;
        // The extra -1 on y matches the one-pixel top inset of the rows drawn in renderBreed.
        int rx = (int) mx - leftPos - LIST_X, ry = (int) my - topPos - LIST_Y - 1;
        // The x range 1 to 113 matches the highlight fill, so the scrollbar column isn't
        // clickable.
        if (rx < 1 || rx >= LIST_W - 4 || ry < 0 || ry >= LIST_ROWS * LIST_ROW) return -1;
        // Returns an absolute index. With scroll 2 and ry 20, the row is 20 / 9 = 2, giving index
        // 4.
        int index = listScroll + ry / LIST_ROW;
        // Blank rows below a short list return -1.
        return index < menu.candidates().size() ? index : -1;
    }

    private int trackAt(double mx, double my) {
        // Drags need the unlocked gene page, a gene seed, and synthesis not running (data(39) ==
        // 0).
        if (menu.page() != 2 || !menu.pageUnlocked(2) || menu.geneCurrent() == null
                || menu.data(39) != 0) return -1;
        int rx = (int) mx - leftPos - TRACK_X;
        if (rx < -2 || rx > TRACK_W + 2) return -1;   /* grabbable a little beyond the 48px bar */
        for (int s = 0; s < 3; s++) {
            // Each row accepts y offsets 1 to 11. Rows are 15 px apart, so the three bands never
            // overlap.
            int ry = (int) my - topPos - STAT_Y - s * STAT_H;
            if (ry >= 1 && ry <= 11) return s;
        }
        return -1;
    }

    private void setFromTrack(int stat, double mx) {
        // Inverse of the marker mapping: the pixel offset is scaled by 31/47 and rounded. An
        // offset of 24 gives 15.83, so 16. Points left of the track clamp to 0 and points past it
        // to 31.
        int value = Mth.clamp((int) Math.round((mx - leftPos - TRACK_X) * 31.0 / (TRACK_W - 1)), 0, 31);
        // No packet is sent when the value is unchanged, so drag events that stay on the same
        // value send nothing.
        if (menu.geneTarget()[stat] == value) return;
        try {
            // A RuntimeException thrown while sending is caught and dropped, leaving the target as
            // it was.
            PacketDistributor.sendToServer(new CropScannerPacket.SetGene(menu.containerId, stat, value));
        } catch (RuntimeException ignored) {}
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. List rows are tested before stat tracks, and
        // anything else goes to the base screen.
        if (button == 0) {
            int row = listRowAt(mouseX, mouseY);
            if (row >= 0) {
                // The candidate button id is 32 plus the absolute index, so index 3 sends 35.
                click(32 + row);
                playClick();
                return true;
            }
            int stat = trackAt(mouseX, mouseY);
            if (stat >= 0) {
                // The value is set at once, so a plain click without dragging also moves the
                // target.
                dragStat = stat;
                setFromTrack(stat, mouseX);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The stat chosen at click time is reused, so only horizontal motion matters even if the
        // cursor leaves the row.
        if (dragStat >= 0 && button == 0) {
            setFromTrack(dragStat, mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (dragStat >= 0 && button == 0) {
            // The release that ends a drag is consumed and not passed on to the base screen.
            dragStat = -1;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int rx = (int) mouseX - leftPos - LIST_X, ry = (int) mouseY - topPos - LIST_Y;
        // The scroll area covers the whole well, 118x47, slightly larger than the row hit box in
        // listRowAt.
        if (menu.page() == 1 && rx >= 0 && rx < LIST_W && ry >= 0 && ry < LIST_ROWS * LIST_ROW + 2) {
            // signum makes any wheel delta move exactly one row. Scrolling up (positive) lowers
            // the first visible index.
            listScroll = Mth.clamp(listScroll - (int) Math.signum(scrollY), 0, Math.max(0, menu.candidates().size() - LIST_ROWS));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** No upgrade hint on this screen. */
    @Override
    protected boolean showUpgradeHint() {
        // Returning false turns off the base class's upgrade hint.
        return false;
    }

    /* ─────── tooltips ─────── */

    @Override
    protected void renderCustomTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // Tooltip hit tests use coordinates relative to the screen's top-left corner.
        int rx = mouseX - leftPos, ry = mouseY - topPos;
        int oc = ScannerMath.overclockers(menu.data(31));
        List<Component> tip = new ArrayList<>();
        // Regions are tried in order and the first match wins: the energy bar, then the OC
        // readout, then the UU gauge, then an empty slot. Only when none match are list rows, stat
        // rows and locked requirements tried.
        if (rx >= ENERGY_X - 1 && rx <= ENERGY_X + ENERGY_W + 1 && ry >= ENERGY_Y - 1 && ry <= ENERGY_Y + 14) {
            tip.add(Component.translatable(K + "tip.energy",
                    DspUi.compact(menu.energy()), DspUi.compact(menu.capacity())));
            tip.add(Component.translatable(K + "tip.energy_charge",
                    2048L).withStyle(ChatFormatting.GRAY));
        } else if (rx >= 26 && rx <= 42 && ry >= 88 && ry <= 106) {   /* OC readout */
            // Shows the raw data(31) value against a fixed 8.
            tip.add(Component.translatable(K + "tip.oc", menu.data(31), 8));
            // The time and power factors for the current overclocker count, each with two
            // decimals.
            tip.add(Component.translatable(K + "tip.oc_time", String.format("%.2f", ScannerMath.timeFactor(oc))).withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable(K + "tip.oc_power", String.format("%.2f", ScannerMath.powerFactor(oc))).withStyle(ChatFormatting.GRAY));
        } else if (menu.page() == 2 && menu.pageUnlocked(2) && rx >= UU_GAUGE_X - 1 && rx <= UU_GAUGE_X + UU_GAUGE_W
                && ry >= UU_GAUGE_Y - 2 && ry <= UU_GAUGE_Y + 3) {
            uuTankTip(tip);
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < 37) {
            // Maps empty slot indices to hint keys: 27 battery, 28 to 31 upgrades, 32 and 33
            // parents, 34 output, 35 gene seed, 36 catalyst. Any other index below 37 adds no
            // line.
            String s = switch (hoveredSlot.index) {
                case 27 -> "tip.slot_battery";
                case 32, 33 -> "tip.slot_parent";
                case 34 -> "tip.slot_output";
                case 35 -> "tip.slot_gene";
                case 36 -> "tip.slot_catalyst";
                default -> hoveredSlot.index >= 28 && hoveredSlot.index < 32
                        ? "tip.slot_upgrade" : null;
            };
            if (s != null) tip.add(Component.translatable(K + s));
            // The catalyst slot also shows the tank line, as the gauge does.
            if (hoveredSlot.index == 36) uuTankTip(tip);
            // The output slot adds a predicted result when a candidate is selected.
            if (hoveredSlot.index == 34 && menu.selectedCandidate() != null) previewResult(tip);
        } else {
            int row = listRowAt(mouseX, mouseY);
            // listRowAt only returns indices inside the list, so get(row) is in range.
            if (row >= 0) candidateTip(menu.candidates().get(row), oc, tip);
            // Stat tooltips only apply on the unlocked gene page.
            int stat = menu.page() == 2 && menu.pageUnlocked(2) ? statRowAt(rx, ry) : -1;
            if (stat >= 0) geneTip(stat, tip);
            // Requirement hints only apply on a locked breed or gene page.
            if (menu.page() != 0 && !menu.pageUnlocked(menu.page())) lockedTip(rx, ry, tip);
        }
        // Nothing is drawn when no region added a line.
        if (!tip.isEmpty()) g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }

    private int statRowAt(int rx, int ry) {
        // A wider band than trackAt: x 28 to 140 covers the label, value and track.
        if (rx < STAT_X || rx > STAT_X + 112) return -1;
        for (int s = 0; s < 3; s++) {
            // Each row covers 12 px from its top, so with ry 50 the row is 1 (46 to 57), and the
            // gaps between rows return -1.
            if (ry >= STAT_Y + s * STAT_H && ry < STAT_Y + s * STAT_H + 12) return s;
        }
        return -1;
    }

    private void candidateTip(BreedingResearch.Candidate c, int oc, List<Component> tip) {
        tip.add(Component.translatable(c.plant().getTranslationKey()).withStyle(ChatFormatting.AQUA));
        // A scientific name from CropTaxonomy, built from the plant's mod and type ids.
        tip.add(CropTaxonomy.scientificName(c.plant().getModId(), c.plant().getTypeId()).copy().withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        tip.add(Component.translatable(K + "tip.tier", c.plant().getStats().getLevel()).withStyle(ChatFormatting.GRAY));
        // share is shown as a percentage with one decimal, so 0.125 becomes "12.5".
        tip.add(Component.translatable(K + "tip.chance", String.format("%.1f", c.share() * 100)).withStyle(ChatFormatting.GRAY));
        // Total EU, duration and EU/t all use the same 1024 power argument as the breeding status
        // text.
        tip.add(Component.translatable(K + "tip.cost",
                DspUi.compact(ScannerMath.researchTotalEu(c.cost(), 1024L, oc)),
                DspUi.duration(ScannerMath.researchTicks(c.cost(), 1024L, oc) / 20.0),
                DspUi.compact(ScannerMath.researchEuPerTick(1024L, oc))).withStyle(ChatFormatting.YELLOW));
    }

    private void previewResult(List<Component> tip) {
        BreedingResearch.Candidate c = menu.selectedCandidate();
        ItemStack a = menu.getSlot(32).getItem();
        ItemStack b = menu.getSlot(33).getItem();
        // A preview needs a selected candidate and seed items in both parent slots, 32 and 33.
        // Otherwise nothing is added.
        if (c == null || !(a.getItem() instanceof ICropSeedItem sa) || !(b.getItem() instanceof ICropSeedItem sb)) return;
        // Each trait is combined by ScannerMath.breedTrait from the two parents' values, in
        // growth, gain, resistance order.
        tip.add(Component.translatable(K + "tip.result", Component.translatable(c.plant().getTranslationKey()),
                ScannerMath.breedTrait(sa.cropGrowth(a), sb.cropGrowth(b)),
                ScannerMath.breedTrait(sa.cropGain(a), sb.cropGain(b)),
                ScannerMath.breedTrait(sa.cropResistance(a), sb.cropResistance(b))).withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    private void geneTip(int stat, List<Component> tip) {
        int[] cur = menu.geneCurrent();
        int[] tgt = menu.geneTarget();
        // Without a gene seed there is nothing to compare, so no lines are added.
        if (cur == null) return;
        tip.add(Component.translatable(K + "tip.gene_step", cur[stat], tgt[stat],
                DspUi.compact(ScannerMath.geneStepCost(cur[stat], tgt[stat]))));
        tip.add(Component.translatable(K + "tip.gene_rule").withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable(K + "tip.gene_shift").withStyle(ChatFormatting.DARK_GRAY));
    }

    private void lockedTip(int rx, int ry, List<Component> tip) {
        // Chosen by page the same way as in renderLocked, so the index lines up with the drawn
        // icons.
        CropAnalyzerMenu.Requirement[] req = menu.page() == 1 ? CropAnalyzerMenu.BREED_UNLOCK : CropAnalyzerMenu.GENE_UNLOCK;
        for (int i = 0; i < req.length; i++) {
            int ix = 12 + i * 32, iy = 63;
            // A 16x16 box at the same offsets renderLocked uses for the icons.
            if (rx >= ix && rx < ix + 16 && ry >= iy && ry < iy + 16) {
                tip.add(Component.translatable(K + "tip.require", req[i].count(), new ItemStack(req[i].item()).getHoverName()));
                // The gene page also adds its catalyst rule under the requirement line.
                if (menu.page() == 2)
                    tip.add(Component.translatable(K + "tip.gene_catalyst_rule").withStyle(ChatFormatting.GRAY));
            }
        }
    }

    private void uuTankTip(List<Component> tip) {
        // Shows the stored amount against the fixed 4000 capacity, the same cap the gauge in
        // renderGene scales to.
        tip.add(Component.translatable(K + "tip.uu_tank", menu.uuStored(), 4000));
        tip.add(Component.translatable(K + "tip.uu_tank_hint").withStyle(ChatFormatting.GRAY));
    }
}
