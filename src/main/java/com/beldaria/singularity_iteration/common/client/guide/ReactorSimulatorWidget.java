/*
 * Draws an interactive reactor layout editor inside a guide page, on a grid of 6 rows by up to 9
 * columns. Each cell holds a ReactorCycle profile for the simulation and a component key for
 * drawing its item. Clicks place the selected palette component, clear a cell, change the column
 * count, clear everything, or reload the preset. Every edit reruns ReactorSimulation.run, and
 * renderWidget draws that cached report as text stats and a coloured verdict.
 */
package com.beldaria.singularity_iteration.common.client.guide;

import com.beldaria.singularity_iteration.common.reactor.ReactorInventory;
import com.beldaria.singularity_iteration.common.reactor.ReactorSimulation;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The reactor simulator drawn into a guide page. Components are clicked
 * onto the grid from a palette strip, and the live {@link ReactorSimulation}
 * readout shows output, heat, hull trend, margin and a stability verdict.
 */
@OnlyIn(Dist.CLIENT)
public class ReactorSimulatorWidget extends AbstractWidget {
    /**
     * Fixed widget size in GUI pixels; every position below is an offset from getX() and getY().
     */
    public static final int W = 312;
    public static final int H = 180;

    /**
     * Grid and palette cells are 16 px items spaced 18 px apart.
     */
    private static final int SLOT = 18;   // slot pitch
    private static final int GRID_X = 4;
    private static final int GRID_Y = 14;
    private static final int STATS_X = 172;
    /**
     * Palette top; it sits below the grid, which ends at GRID_Y + 6 × 18 = 122.
     */
    private static final int PALETTE_Y = 128;
    /**
     * Palette items wrap every 16 entries: index 17 lands in row 1, column 1.
     */
    private static final int PER_ROW = 16;

    private static final int TEXT = 0xFF20262C;
    private static final int DIM = 0xFF5C6670;
    private static final int GOOD = 0xFF2E8B47;
    private static final int BAD = 0xFFC0392B;
    private static final int WARN = 0xFFC88A1E;
    private static final int FRAME = 0xFF8A949E;

    /**
     * Row-major with a fixed stride of 9, so a cell's index is r * 9 + c whatever the current
     * column count. Shrinking columns only hides cells; their contents stay in the array.
     */
    private final ReactorCycle.Profile[] layout = new ReactorCycle.Profile[54];
    /** Component key per cell, used to render the placed items. */
    private final String[] keys = new String[54];
    private final String preset;   // starting layout, restored on reset
    private final int tagColumns;  // the tag's column count, used when there is no preset
    /**
     * Active column count, kept within 3..9 by the constructor, load and the buttons.
     */
    private int columns;
    /**
     * Index into both palette and ReactorInventory.PALETTE, which are built in the same order.
     */
    private int selected;
    private ReactorSimulation.Report report;
    private final List<ItemStack> palette = new ArrayList<>();

    public ReactorSimulatorWidget(int columns, String preset) {
        super(0, 0, W, H, Component.translatable("guide.mio_icif.simulator.title"));
        this.preset = preset == null ? "" : preset;
        // The tag already clamps to 3..9, but the clamp is repeated for other callers.
        this.tagColumns = Math.max(3, Math.min(9, columns));
        for (String key : ReactorInventory.PALETTE) {
            palette.add(new ItemStack(BuiltInRegistries.ITEM.get(ReactorInventory.itemId(key))));
        }
        load();
        // A blank preset leaves load's default column count of 3, so the tag's count replaces it
        // here.
        if (this.preset.isBlank()) {
            this.columns = tagColumns;
        }
        recompute();
    }

    /** Parses the preset into grid + key strings. */
    private void load() {
        // Both arrays are emptied first, so a reset also removes cells added by hand.
        Arrays.fill(layout, null);
        Arrays.fill(keys, null);
        // Single-element array used as an out-parameter: parse writes the preset's column count
        // into it, starting from 3.
        int[] cols = {3};
        var parsed = ReactorSimulation.parse(preset, cols);
        // The preset is read as rows split by "/" and cells split by ","; each cell's trimmed text
        // is kept as its key only where parse produced a profile.
        String[] rows = preset.isBlank() ? new String[0] : preset.trim().split("/");
        for (int r = 0; r < rows.length && r < 6; r++) {
            String[] cells = rows[r].split(",");
            for (int c = 0; c < cells.length && c < cols[0]; c++) {
                if (parsed[r * 9 + c] != null) {
                    layout[r * 9 + c] = parsed[r * 9 + c];
                    keys[r * 9 + c] = cells[c].trim();
                }
            }
        }
        this.columns = cols[0];
    }

    /**
     * Caches the report so rendering never reruns the simulation; every edit path must call this,
     * which changed() does.
     */
    private void recompute() {
        this.report = ReactorSimulation.run(layout, columns);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        var font = Minecraft.getInstance().font;
        int x0 = getX();
        int y0 = getY();

        // Translucent white backdrop for the whole widget.
        g.fill(x0, y0, x0 + W, y0 + H, 0x30FFFFFF);
        g.renderOutline(x0, y0, W, H, FRAME);

        small(g, font, Component.translatable("guide.mio_icif.simulator.chambers", new Object[]{columns - 3}).getString(), x0 + GRID_X, y0 + 4, TEXT);
        // These x positions and labels must stay in step with the hit tests in mouseClicked.
        button(g, font, x0 + 70, y0 + 2, "-", mouseX, mouseY);
        button(g, font, x0 + 82, y0 + 2, "+", mouseX, mouseY);
        button(g, font, x0 + 96, y0 + 2, Component.translatable("guide.mio_icif.simulator.clear").getString(), mouseX, mouseY);
        button(g, font, x0 + 128, y0 + 2, Component.translatable("guide.mio_icif.simulator.reset").getString(), mouseX, mouseY);

        String hover = null;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 9; c++) {
                int sx = x0 + GRID_X + c * SLOT;
                int sy = y0 + GRID_Y + r * SLOT;
                // Cells beyond columns are drawn faded, show no item, and get no hover.
                boolean active = c < columns;
                g.fill(sx, sy, sx + 16, sy + 16, active ? 0xFF8B9299 : 0x40707880);
                g.fill(sx + 1, sy + 1, sx + 16, sy + 16, active ? 0xFFC6CCD2 : 0x30707880);
                String key = keys[r * 9 + c];
                if (active && key != null) {
                    g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(ReactorInventory.itemId(key))), sx, sy);
                }
                if (active && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                    g.fill(sx, sy, sx + 16, sy + 16, 0x50FFFFFF);
                    // Grid hover shows the placed item's name; palette hover below runs later and
                    // takes precedence.
                    if (key != null) hover = itemName(key);
                }
            }
        }

        for (int i = 0; i < palette.size(); i++) {
            int sx = x0 + GRID_X + (i % PER_ROW) * SLOT;
            int sy = y0 + PALETTE_Y + (i / PER_ROW) * SLOT;
            if (i == selected) {
                g.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF3A6EA5);
            }
            g.renderItem(palette.get(i), sx, sy);
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                hover = palette.get(i).getHoverName().getString();
            }
        }

        ReactorSimulation.Report rep = report;
        int ty = y0 + GRID_Y;
        small(g, font, Component.translatable("guide.mio_icif.simulator.output",
                new Object[]{String.format("%.1f", rep.euPerTick())}).getString(), x0 + STATS_X, ty, TEXT);
        small(g, font, Component.translatable("guide.mio_icif.simulator.heat", new Object[]{rep.heatPerCycle()}).getString(), x0 + STATS_X, ty + 10, TEXT);
        small(g, font, Component.translatable("guide.mio_icif.simulator.vent", new Object[]{rep.ventPerCycle()}).getString(), x0 + STATS_X, ty + 20, TEXT);
        small(g, font, Component.translatable("guide.mio_icif.simulator.hull", new Object[]{rep.hullHeat(), rep.maxHull()}).getString(), x0 + STATS_X, ty + 30, TEXT);
        small(g, font, Component.translatable("guide.mio_icif.simulator.trend", new Object[]{String.format("%+.1f", rep.hullTrend())}).getString(),
                x0 + STATS_X, ty + 40, rep.hullTrend() > 0 ? WARN : TEXT);
        // Margin is shown as a whole percentage, for example 0.237 shows as 24.
        small(g, font, Component.translatable("guide.mio_icif.simulator.margin", new Object[]{Math.round(rep.margin() * 100.0)}).getString(), x0 + STATS_X, ty + 50, TEXT);
        if (rep.melted() > 0) {
            small(g, font, Component.translatable("guide.mio_icif.simulator.melted", new Object[]{rep.melted()}).getString(), x0 + STATS_X, ty + 60, BAD);
        }
        String verdict;
        int color;
        if (rep.stable()) {
            verdict = Component.translatable("guide.mio_icif.simulator.safe").getString();
            color = GOOD;
        } else if (rep.secondsToMeltdown() >= 0) {
            verdict = Component.translatable("guide.mio_icif.simulator.meltdown", new Object[]{rep.secondsToMeltdown()}).getString();
            color = BAD;
        } else {
            verdict = Component.translatable("guide.mio_icif.simulator.unsafe").getString();
            color = WARN;
        }
        // The verdict band reuses the verdict colour's RGB with alpha 0x30.
        g.fill(x0 + STATS_X - 2, ty + 74, x0 + W - GRID_X, ty + 88, (color & 0x00FFFFFF) | 0x30000000);
        small(g, font, verdict, x0 + STATS_X, ty + 78, color);

        String help = hover != null ? hover : Component.translatable("guide.mio_icif.simulator.help").getString();
        // The text is cut to 178 px before small() scales it to 0.75, so it takes about 134 px on
        // screen, within the 140 px between STATS_X and the right edge.
        small(g, font, font.plainSubstrByWidth(help, 178), x0 + STATS_X, ty + 96, DIM);
        small(g, font, Component.translatable("guide.mio_icif.simulator.selected",
                new Object[]{palette.get(selected).getHoverName().getString()}).getString(), x0 + STATS_X, ty + 106, DIM);
    }

    /** Resolve a component key to its item's display name. */
    private String itemName(String key) {
        int i = ReactorInventory.PALETTE.indexOf(key);
        return i >= 0 ? palette.get(i).getHoverName().getString() : key;
    }

    private static void button(GuiGraphics g, Font font, int x, int y, String label, int mx, int my) {
        // Same formula as buttonWidth. A label 20 px wide gives 15 + 6 = 21 px, and tiny labels
        // are padded to 10.
        int w = Math.max(10, (int)(font.width(label) * 0.75f) + 6);
        boolean hot = mx >= x && mx < x + w && my >= y && my < y + 10;
        g.fill(x, y, x + w, y + 10, hot ? 0xFF7EA0C6 : 0xFFB8C2CC);
        g.renderOutline(x, y, w, 10, FRAME);
        small(g, font, label, x + 3, y + 2, TEXT);
    }

    /** Button width derived from its label (must match the press hit box). */
    private static int buttonWidth(Font font, String label) {
        return Math.max(10, (int)(font.width(label) * 0.75f) + 6);
    }

    /**
     * Translates before scaling, so x and y stay in unscaled GUI pixels while the text is drawn at
     * 75% size.
     */
    private static void small(GuiGraphics g, Font font, String s, int x, int y, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75f, 0.75f, 1.0f);
        g.drawString(font, s, 0, 0, color, false);
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!isMouseOver(mx, my)) return false;
        var font = Minecraft.getInstance().font;
        int x0 = getX();
        int y0 = getY();
        // The top bar of buttons occupies y0 + 2 up to y0 + 12; a click there that misses every
        // button falls through to the grid and palette checks.
        if (my >= y0 + 2 && my < y0 + 12) {
            // The "-" and "+" buttons use a fixed 10 px hit width and clamp the column count to
            // 3..9.
            if (hit(mx, x0 + 70, 10)) { columns = Math.max(3, columns - 1); changed(); return true; }
            if (hit(mx, x0 + 82, 10)) { columns = Math.min(9, columns + 1); changed(); return true; }
            // Clear empties every cell but keeps the current column count.
            if (hit(mx, x0 + 96, buttonWidth(font, Component.translatable("guide.mio_icif.simulator.clear").getString()))) {
                Arrays.fill(layout, null);
                Arrays.fill(keys, null);
                changed();
                return true;
            }
            if (hit(mx, x0 + 128, buttonWidth(font, Component.translatable("guide.mio_icif.simulator.reset").getString()))) {
                // Reset re-reads the preset, which also restores its column count, or the tag's without one.
                load();
                if (preset.isBlank()) columns = tagColumns;
                changed();
                return true;
            }
        }
        // Floor division maps a click to a cell. For example, 40 px right of the grid origin gives
        // floor(40 / 18) = 2, so column 2. Floor makes clicks left of the grid negative rather
        // than column 0.
        int c = (int) Math.floor((mx - x0 - GRID_X) / (double) SLOT);
        int r = (int) Math.floor((my - y0 - GRID_Y) / (double) SLOT);
        // Only active columns accept edits, so hidden cells can't be changed.
        if (c >= 0 && c < columns && r >= 0 && r < 6 && my < y0 + GRID_Y + 6 * SLOT) {
            int i = r * 9 + c;
            // Button 1 is the right mouse button; any other button places the selected component.
            if (button == 1) { // right-click clears the slot
                layout[i] = null;
                keys[i] = null;
            } else {
                keys[i] = ReactorInventory.PALETTE.get(selected);
                // The key and its profile are written together so rendering and simulation stay
                // consistent.
                layout[i] = ReactorInventory.profile(keys[i]);
            }
            changed();
            return true;
        }
        int pc = (int) Math.floor((mx - x0 - GRID_X) / (double) SLOT);
        int pr = (int) Math.floor((my - y0 - PALETTE_Y) / (double) SLOT);
        int index = pr * PER_ROW + pc;
        // Selecting a palette entry only plays the click; the layout and report are unchanged, so
        // no recompute is needed.
        if (pc >= 0 && pc < PER_ROW && pr >= 0 && index < palette.size()) {
            selected = index;
            click();
            return true;
        }
        return false;
    }

    private static boolean hit(double mx, int x, int w) {
        return mx >= x && mx < x + w;
    }

    /**
     * Every layout or column change goes through here so the report is refreshed before the next
     * frame.
     */
    private void changed() {
        recompute();
        click();
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.2f));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
