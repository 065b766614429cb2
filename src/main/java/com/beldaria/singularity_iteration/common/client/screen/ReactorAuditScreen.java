/*
 * Builds a client-side audit page from one reactor incident record stored as an NBT compound. The
 * constructor decodes everything once: findings into translated text, layout slots into item
 * icons, melt records into ghost icons, and the sample history. init centres the panel and stores
 * left and top, which render, renderBackground and the hover code all use, so init must run before
 * any drawing. Each frame draws a header, a verdict box, a 9 by 6 component grid, a history graph
 * with metric lines, and then tooltips for whichever grid cell or graph column is under the mouse.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.client.screen.widget.SiButton;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorAccidentAnalyzer;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorBlackbox;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** 反应堆黑匣子审计页面：事故结论、组件网格与历史曲线。 */
@OnlyIn(Dist.CLIENT)
public class ReactorAuditScreen extends Screen {
    /**
     * Panel size in GUI pixels. The grid, graph and verdict offsets below are measured from the
     * panel's top-left corner.
     */
    private static final int W = 416;
    private static final int H = 252;
    private static final int VERDICT_H = 76;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 134;
    private static final int CELL = 18;
    private static final int GRAPH_X = 184;
    private static final int GRAPH_Y = 136;
    private static final int GRAPH_W = 224;
    private static final int GRAPH_H = 74;
    /**
     * Colours are ARGB with full alpha. RED also marks the full-hull reference line on the graph,
     * and ORANGE and BLUE are the heat-in and heat-removed bars.
     */
    private static final int RED = 0xFFC8423C;
    private static final int ORANGE = 0xFFD2902A;
    private static final int BLUE = 0xFF3A6EA5;

    private final CompoundTag incident;
    private final List<ReactorBlackbox.Sample> samples;
    private final ReactorBlackbox.Slot[] layout;
    private final List<ReactorBlackbox.Melt> melts;
    /**
     * Each entry is a pair: index 0 is the cause title and index 1 is its description with
     * arguments. Entry 0 is shown as the main cause, and every later entry is folded into factors.
     */
    private final List<Component[]> findings = new ArrayList<>();
    /**
     * The arrays hold 54 entries, one per cell of a 9-column by 6-row grid, indexed as row * 9 +
     * column.
     */
    private final ItemStack[] icons = new ItemStack[54];
    private final ItemStack[] ghosts = new ItemStack[54];
    private final ReactorBlackbox.Slot[] ghostSlots = new ReactorBlackbox.Slot[54];
    @Nullable private final Component factors;
    /**
     * Number of grid columns the reactor had, taken from the newest sample. Cells in higher
     * columns are drawn as blocked.
     */
    private int columns;
    private int left;
    private int top;

    public ReactorAuditScreen(CompoundTag incident) {
        super(Component.translatable("gui.mio_icif.reactor_audit.title", incident.getInt("Id")));
        this.incident = incident;
        // List type 10 selects compound tags, and type 8 below selects string tags. Entries of any
        // other type are not returned.
        this.samples = ReactorBlackbox.loadSamples(incident.getList("Samples", 10));
        this.layout = ReactorBlackbox.loadLayout(incident.getList("Layout", 10));
        this.melts = ReactorBlackbox.loadMelts(incident.getList("Melts", 10));
        ListTag source = incident.getList("Findings", 10);
        for (int i = 0; i < source.size(); i++) {
            CompoundTag finding = source.getCompound(i);
            String code = finding.getString("Code");
            ListTag raw = finding.getList("Args", 8);
            Object[] args = new Object[raw.size()];
            for (int j = 0; j < raw.size(); j++) {
                // Each string argument goes through argument so that structured codes become
                // translated components, and all others stay as plain strings.
                args[j] = argument(code, j, raw.getString(j));
            }
            findings.add(new Component[] {
                    Component.translatable("reactor_audit.cause." + code),
                    Component.translatable("reactor_audit.cause." + code + ".desc", args)});
        }
        // With findings A, B and C, suspects becomes "B" + separator + "C", and factors wraps that
        // list. A single finding leaves factors null, so no factor lines are drawn.
        if (findings.size() > 1) {
            MutableComponent suspects = Component.empty();
            for (int i = 1; i < findings.size(); i++) {
                if (i > 1) suspects.append(Component.translatable("gui.mio_icif.reactor_audit.separator"));
                suspects.append(findings.get(i)[0]);
            }
            factors = Component.translatable("gui.mio_icif.reactor_audit.factors", suspects);
        } else factors = null;
        // Falls back to a full 9-column grid when there are no samples.
        this.columns = samples.isEmpty() ? 9 : samples.getLast().columns();
        // This loop relies on layout having at least 54 slots. A blank or unparsable item id
        // yields an empty stack.
        for (int i = 0; i < 54; i++) icons[i] = stack(layout[i].item());
        for (ReactorBlackbox.Melt melt : melts) {
            // A melted component is shown only in a slot that is in range and empty in the
            // recorded layout, so a surviving item always wins. If several melts name the same
            // slot, the later one in the list overwrites the earlier.
            if (melt.slot() >= 0 && melt.slot() < 54 && layout[melt.slot()].empty()) {
                ghosts[melt.slot()] = stack(melt.component().item());
                ghostSlots[melt.slot()] = melt.component();
            }
        }
    }

    /** 结构化参数在界面翻译，保留事故里的真实数量与组件。 */
    private static Object argument(String code, int index, String raw) {
        // For a raw argument "a:2,b:1" this produces the translated kind a, " ×2", the separator,
        // then kind b and " ×1". Pieces without exactly one colon are skipped, and no separator is
        // added before the first kept piece.
        if (code.equals("component_melted") && index == 1) {
            MutableComponent text = Component.empty();
            boolean first = true;
            for (String item : raw.split(",")) {
                String[] pair = item.split(":");
                if (pair.length != 2) continue;
                if (!first) text.append(Component.translatable("gui.mio_icif.reactor_audit.separator"));
                text.append(Component.translatable("reactor_audit.kind." + pair[0])).append(" ×" + pair[1]);
                first = false;
            }
            return text;
        }
        if (code.equals("liquid_cooling_lost") && index == 1) {
            // The raw value is used as a translation key suffix rather than shown directly.
            return Component.translatable("reactor_audit.detail." + raw);
        }
        return raw;
    }

    private static ItemStack stack(String id) {
        // A blank id and an id that ResourceLocation.tryParse rejects both give ItemStack.EMPTY,
        // which render and the tooltips treat as no icon.
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? ItemStack.EMPTY
                : new ItemStack(BuiltInRegistries.ITEM.get(key));
    }

    @Override
    protected void init() {
        // Centres the fixed W by H panel. init also runs again on resize, so left and top follow
        // the window size.
        left = (width - W) / 2;
        top = (height - H) / 2;
        // The close button is 50 by 14 and sits 8 pixels from the right edge and 4 from the bottom
        // edge.
        addRenderableWidget(new SiButton(left + W - 58, top + H - 18, 50, 14,
                Component.translatable("gui.mio_icif.reactor_audit.close"), button -> onClose()));
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in single player while the audit is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawing the parent first puts the panel background and the close button under all text
        // drawn here.
        super.render(g, mouseX, mouseY, partialTick);
        int x = left;
        int y = top;
        g.fillGradient(x + 1, y + 1, x + W - 1, y + 30, 0xFF7A1F1B, 0xFF4A1210);
        g.drawString(font, title, x + 8, y + 5, 0xFFFFFFFF, false);
        Component type = Component.translatable("reactor_audit.type." + incident.getString("Type"));
        // The type badge is right-aligned 8 pixels from the panel edge and padded 4 pixels on each
        // side of the text.
        int badgeW = font.width(type) + 8;
        g.fill(x + W - 8 - badgeW, y + 4, x + W - 8, y + 15, 0xFFFFD27A);
        g.drawString(font, type, x + W - 4 - badgeW, y + 6, 0xFF4A1210, false);
        // Time is read as epoch milliseconds and formatted in the JVM's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(incident.getLong("Time")));
        mio_icif_screen.drawFitted(g, font, Component.translatable("gui.mio_icif.reactor_audit.where",
                time, incident.getLong("Day"), incident.getString("Dim"),
                incident.getInt("X") + " " + incident.getInt("Y") + " " + incident.getInt("Z")),
                x + 8, y + 18, W - 16, 0xFFF2DDDA, false);
        String owner = incident.getString("OwnerName");
        ListTag nearby = incident.getList("Nearby", 8);
        StringBuilder names = new StringBuilder();
        // Joins nearby names with ", ". An empty list later shows the "nobody" text instead.
        for (int i = 0; i < nearby.size(); i++) names.append(i == 0 ? "" : ", ").append(nearby.getString(i));
        mio_icif_screen.drawFitted(g, font, Component.translatable("gui.mio_icif.reactor_audit.people",
                owner.isEmpty() ? Component.translatable("gui.mio_icif.reactor_audit.unknown")
                        : Component.literal(owner),
                names.length() == 0 ? Component.translatable("gui.mio_icif.reactor_audit.nobody")
                        : Component.literal(names.toString())), x + 8, y + 34, W - 16, 0x303438, false);

        // The verdict box is 76 pixels tall starting at y + 45. Text rows start at y + 60 and step
        // by 10, so at most six rows fit.
        SiGuiTheme.well(g, x + 6, y + 45, W - 12, VERDICT_H);
        if (!findings.isEmpty()) {
            Component[] main = findings.get(0);
            g.drawString(font, Component.translatable("gui.mio_icif.reactor_audit.main", main[0])
                    .withStyle(ChatFormatting.BOLD), x + 11, y + 49, RED, false);
            List<FormattedCharSequence> factorLines = factors == null ? List.of()
                    : font.split(factors, W - 24);
            // The six rows are shared. Factors take up to two, and the description gets the rest.
            // For example, factors wrapping to 3 lines show 2, which leaves 4 description lines.
            // With no factors the description may use all 6.
            int factorRows = Math.min(2, factorLines.size());
            List<FormattedCharSequence> lines = font.split(main[1], W - 24);
            int line = y + 60;
            for (int i = 0; i < Math.min(6 - factorRows, lines.size()); i++, line += 10) {
                g.drawString(font, lines.get(i), x + 11, line, 0xFF2A2E33, false);
            }
            for (int i = 0; i < factorRows; i++, line += 10) {
                g.drawString(font, factorLines.get(i), x + 11, line, ORANGE, false);
            }
        }

        g.drawString(font, Component.translatable("gui.mio_icif.reactor_audit.layout"),
                x + GRID_X, y + GRID_Y - 10, 0x303438, false);
        renderLayout(g, x + GRID_X, y + GRID_Y);
        g.drawString(font, Component.translatable("gui.mio_icif.reactor_audit.graph"),
                x + GRAPH_X, y + GRID_Y - 10, 0x303438, false);
        renderGraph(g, x + GRAPH_X, y + GRAPH_Y);
        renderMetrics(g, x + GRAPH_X, y + GRAPH_Y + GRAPH_H + 4);
        renderTooltips(g, mouseX, mouseY);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        SiGuiTheme.panel(g, left, top, W, H);
    }

    private void renderLayout(GuiGraphics g, int gx, int gy) {
        // Cell i sits at column i % 9 and row i / 9, each CELL pixels apart. For example, i = 20
        // is column 2, row 2.
        for (int i = 0; i < 54; i++) {
            int x = gx + i % 9 * CELL;
            int y = gy + i / 9 * CELL;
            // Columns the reactor did not have at its last sample are filled dark grey and get no
            // icon.
            if (i % 9 >= columns) {
                g.fill(x, y, x + CELL - 1, y + CELL - 1, 0xFF4A4E53);
                continue;
            }
            SiGuiTheme.slot(g, x, y);
            ReactorBlackbox.Slot slot = layout[i];
            if (!icons[i].isEmpty()) {
                g.renderItem(icons[i], x + 1, y + 1);
                // Flag bit 4 dims the icon with a grey overlay. describe lists the same bit as
                // depleted.
                if ((slot.flags() & 4) != 0) g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1, 0x80303030);
                bar(g, x, y, slot);
            } else if (ghosts[i] != null && !ghosts[i].isEmpty()) {
                g.renderItem(ghosts[i], x + 1, y + 1);
                // A reflector ghost gets an orange tint and is called expired in its tooltip. Any
                // other kind gets red and is called melted.
                boolean expired = ghostSlots[i].kind() == ReactorCycle.Kind.REFLECTOR.ordinal();
                g.fill(x + 1, y + 1, x + CELL - 1, y + CELL - 1,
                        expired ? 0x90D2902A : 0xA0C8423C);
                g.drawString(font, "×", x + 6, y + 5, 0xFFFFFFFF, true);
            }
        }
    }

    private static void bar(GuiGraphics g, int x, int y, ReactorBlackbox.Slot slot) {
        double ratio;
        int color;
        // Fuel shows remaining uptime in green. The four heat-holding kinds show stored heat
        // against capacity. Any other slot, or one with a zero maximum, gets no bar.
        if (slot.kind() == ReactorCycle.Kind.FUEL.ordinal() && slot.maxRemaining() > 0) {
            ratio = (double) slot.remaining() / slot.maxRemaining();
            color = 0xFF3C9A52;
        } else if (slot.capacity() > 0 && heatKind(slot.kind())) {
            ratio = (double) slot.stored() / slot.capacity();
            // The colour runs from R60 G190 B40 at an empty store to R255 G40 B40 at a full one.
            // For example, ratio 0.5 gives R157 G115 B40.
            color = 0xFF000000 | ((int) (60 + 195 * ratio)) << 16
                    | ((int) (190 - 150 * ratio)) << 8 | 40;
        } else return;
        // The filled width is the clamped ratio times 15 pixels, rounded. For example, ratio 0.5
        // gives round(7.5) = 8. It is drawn over a dark 2-pixel-tall track at the cell's bottom.
        int value = (int) Math.round((CELL - 3) * Math.max(0.0, Math.min(1.0, ratio)));
        g.fill(x + 1, y + CELL - 3, x + CELL - 2, y + CELL - 1, 0xFF202020);
        if (value > 0) g.fill(x + 1, y + CELL - 3, x + 1 + value, y + CELL - 1, color);
    }

    private static boolean heatKind(int kind) {
        // These are the kinds whose stored value is heat. describe uses the same test to choose
        // its heat line.
        return kind == ReactorCycle.Kind.CELL.ordinal()
                || kind == ReactorCycle.Kind.CONDENSATOR.ordinal()
                || kind == ReactorCycle.Kind.VENT.ordinal()
                || kind == ReactorCycle.Kind.EXCHANGER.ordinal();
    }

    private void renderGraph(GuiGraphics g, int gx, int gy) {
        SiGuiTheme.well(g, gx, gy, GRAPH_W, GRAPH_H);
        if (samples.isEmpty()) {
            g.drawString(font, Component.translatable("gui.mio_icif.reactor_audit.no_data"),
                    gx + 6, gy + GRAPH_H / 2 - 4, 0xFF80868D, false);
            return;
        }
        int count = samples.size();
        int plotTop = gy + 4;
        int temperatureBottom = gy + GRAPH_H - 14;
        int barsBottom = gy + GRAPH_H - 2;
        // The graph always reserves 40 sample columns across 216 pixels, 5.4 pixels each. The
        // tooltip code repeats this spacing, so both must change together.
        double width = (GRAPH_W - 8.0) / Math.max(1, 40);
        // Samples are right-aligned so the newest is at the right edge. With 10 samples the first
        // starts round(30 * 5.4) = 162 pixels in.
        int first = gx + 4 + (int) Math.round((40 - count) * width);
        // A dashed red line at plotTop marks full hull, where the hull line reaches when hullAfter
        // equals maxHull.
        for (int x = gx + 2; x < gx + GRAPH_W - 2; x += 4) {
            g.fill(x, plotTop, x + 2, plotTop + 1, RED);
        }
        // Starting at 1 keeps the bar heights from dividing by zero when every sample is zero.
        // Both bar series share this maximum so they can be compared.
        long maximum = 1;
        for (int i = 0; i < count; i++) {
            maximum = Math.max(maximum, Math.max(samples.get(i).generated()
                    + samples.get(i).excess(), removed(samples.get(i), i)));
        }
        int previousX = -1;
        int previousY = -1;
        for (int i = 0; i < count; i++) {
            ReactorBlackbox.Sample sample = samples.get(i);
            int x = first + (int) Math.round(i * width);
            // With width 5.4 this is max(1, 5 / 2 - 1) = 1. The orange heat-in bar and the blue
            // removed bar then sit side by side, each 1 pixel wide and up to 10 pixels tall.
            int size = Math.max(1, (int) width / 2 - 1);
            int heatHeight = (int) Math.round(10.0 *
                    (sample.generated() + sample.excess()) / maximum);
            int removedHeight = (int) Math.round(10.0 *
                    removed(sample, i) / maximum);
            g.fill(x, barsBottom - heatHeight, x + size, barsBottom, ORANGE);
            g.fill(x + size, barsBottom - removedHeight, x + size * 2, barsBottom, BLUE);
            // The hull fraction is clamped to 1 and is 0 when maxHull is not positive. It maps 0
            // to temperatureBottom and 1 to plotTop.
            double ratio = sample.maxHull() <= 0 ? 0
                    : Math.min(1, (double) sample.hullAfter() / sample.maxHull());
            int y = temperatureBottom - (int) Math.round((temperatureBottom - plotTop) * ratio);
            if (previousX >= 0) line(g, previousX, previousY, x, y, RED);
            g.fill(x - 1, y - 1, x + 1, y + 1, 0xFF7A1F1B);
            previousX = x;
            previousY = y;
        }
        // The left label gives the sample count and the right label is the newest point.
        g.drawString(font, "-" + count + "s", gx + 3, temperatureBottom + 1, 0xFF80868D, false);
        String now = "0s";
        g.drawString(font, now, gx + GRAPH_W - 3 - font.width(now), temperatureBottom + 1,
                0xFF80868D, false);
    }

    private long removed(ReactorBlackbox.Sample sample, int index) {
        // The first sample has no previous one, so its component heat change counts as zero.
        long components = index > 0 ? sample.componentHeat() - samples.get(index - 1).componentHeat() : 0;
        // Heat removed is the heat produced minus what the hull and the components absorbed,
        // floored at 0. For example, generated 100 plus excess 20, a hull rise of 30 and a
        // component rise of 50 give 40.
        return Math.max(0, sample.generated() + sample.excess()
                - (sample.hullAfter() - sample.hullBefore()) - components);
    }

    private static void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis and plots one pixel per step with integer interpolation.
        // Equal endpoints give a single pixel.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (steps == 0 ? 0 : (x2 - x1) * i / steps);
            int y = y1 + (steps == 0 ? 0 : (y2 - y1) * i / steps);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    private void renderMetrics(GuiGraphics g, int x, int y) {
        if (samples.isEmpty()) return;
        ReactorBlackbox.Sample last = samples.getLast();
        int last_index = samples.size() - 1;
        // All readings on the first two lines come from the newest sample only.
        Component main = Component.translatable("gui.mio_icif.reactor_audit.metrics1",
                percent(last.hullAfter(), last.maxHull()), last.generated() + last.excess(),
                removed(last, last_index), String.format(Locale.ROOT, "%.1f", last.euPerTick()));
        // Fluid mode shows cold input, hot output and fluid capacity. Standard mode shows coolant
        // cold, hot and used counts.
        Component second = last.fluidMode()
                ? Component.translatable("gui.mio_icif.reactor_audit.metrics_fluid",
                        last.feeds(), last.columns(), last.coldIn(), last.hotOut(), last.fluidCapacity())
                : Component.translatable("gui.mio_icif.reactor_audit.metrics_standard",
                        last.feeds(), last.columns(), last.coolCold(), last.coolHot(), last.coolUsed());
        mio_icif_screen.drawFitted(g, font, main, x, y, GRAPH_W, 0x303438, false);
        mio_icif_screen.drawFitted(g, font, second, x, y + 10, GRAPH_W, 0x303438, false);
        int in = 0;
        int out = 0;
        // Automation in and out are totals over the whole recorded history, unlike the other
        // metrics.
        for (ReactorBlackbox.Sample sample : samples) {
            in += sample.automationIn();
            out += sample.automationOut();
        }
        mio_icif_screen.drawFitted(g, font, Component.translatable("gui.mio_icif.reactor_audit.metrics3",
                last.fuelRods(), last.coolingParts(), percent(last.componentHeat(), last.componentCapacity()),
                in, out), x, y + 20, 168, 0x303438, false);
    }

    private void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {
        int slotX = left + GRID_X;
        int slotY = top + GRID_Y;
        if (mouseX >= slotX && mouseX < slotX + 9 * CELL && mouseY >= slotY && mouseY < slotY + 6 * CELL) {
            // Hovered cell index is row * 9 + column, matching renderLayout. The grid is checked
            // first, and its tooltip returns early so the graph is not tested.
            int index = (mouseY - slotY) / CELL * 9 + (mouseX - slotX) / CELL;
            ArrayList<Component> lines = new ArrayList<>();
            if (index % 9 >= columns) {
                lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_outside"));
            } else if (!icons[index].isEmpty()) {
                lines.add(icons[index].getHoverName());
                describe(layout[index], lines);
            } else if (ghosts[index] != null && !ghosts[index].isEmpty()) {
                lines.add(ghosts[index].getHoverName());
                boolean expired = ghostSlots[index].kind() == ReactorCycle.Kind.REFLECTOR.ordinal();
                lines.add(Component.translatable(expired
                                ? "gui.mio_icif.reactor_audit.slot_expired"
                                : "gui.mio_icif.reactor_audit.slot_melted")
                        .withStyle(ChatFormatting.RED));
                long when = 0;
                // If several melts name this slot, the last one in the list supplies the time.
                for (ReactorBlackbox.Melt melt : melts) if (melt.slot() == index) when = melt.gameTime();
                // Elapsed seconds are the game-tick difference divided by 20, floored at 0 and
                // printed with no decimals.
                lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_when",
                        String.format(Locale.ROOT, "%.0f", Math.max(0,
                        incident.getLong("GameTime") - when) / 20.0)).withStyle(ChatFormatting.GRAY));
            } else lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_empty"));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
            return;
        }
        int graphX = left + GRAPH_X;
        int graphY = top + GRAPH_Y;
        if (samples.isEmpty() || mouseX < graphX || mouseX >= graphX + GRAPH_W
                || mouseY < graphY || mouseY >= graphY + GRAPH_H) return;
        int count = samples.size();
        // Must match the spacing and right alignment in renderGraph so that hovering picks the
        // drawn column.
        double width = (GRAPH_W - 8.0) / 40;
        int first = graphX + 4 + (int) Math.round((40 - count) * width);
        // Picks the nearest sample column. For example, with 10 samples, first is graphX + 166, so
        // a mouse at graphX + 177 gives round(11 / 5.4) = 2.
        int index = (int) Math.round((mouseX - first) / width);
        if (index < 0 || index >= count) return;
        ReactorBlackbox.Sample sample = samples.get(index);
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.mio_icif.reactor_audit.cycle_time",
                String.format(Locale.ROOT, "%.0f", Math.max(0, incident.getLong("GameTime")
                        - sample.gameTime()) / 20.0)));
        lines.add(Component.translatable("gui.mio_icif.reactor_audit.cycle_hull",
                sample.hullAfter(), sample.maxHull(), percent(sample.hullAfter(), sample.maxHull()))
                .withStyle(ChatFormatting.RED));
        lines.add(Component.translatable("gui.mio_icif.reactor_audit.cycle_heat",
                sample.generated() + sample.excess(), removed(sample, index))
                .withStyle(ChatFormatting.GOLD));
        if (sample.melted() > 0) lines.add(Component.translatable(
                "gui.mio_icif.reactor_audit.cycle_melted", sample.melted()).withStyle(ChatFormatting.RED));
        if (sample.automationIn() + sample.automationOut() > 0) lines.add(
                Component.translatable("gui.mio_icif.reactor_audit.cycle_automation",
                        sample.automationIn(), sample.automationOut()));
        // Warns when the grid has fewer columns than in the previous sample, showing the old and
        // new counts.
        if (index > 0 && sample.columns() < samples.get(index - 1).columns()) lines.add(
                Component.translatable("gui.mio_icif.reactor_audit.cycle_columns",
                        samples.get(index - 1).columns(), sample.columns()).withStyle(ChatFormatting.RED));
        g.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    private static void describe(ReactorBlackbox.Slot slot, List<Component> lines) {
        // A negative kind adds no kind line. Otherwise the kind name comes from
        // ReactorAccidentAnalyzer.kindName.
        if (slot.kind() >= 0) lines.add(Component.translatable("reactor_audit.kind."
                + ReactorAccidentAnalyzer.kindName(slot.kind())).withStyle(ChatFormatting.GRAY));
        // These branches use the same tests as bar, so a slot with a fuel or heat bar gets the
        // matching line. Reflectors, which have no bar, show wear instead.
        if (slot.kind() == ReactorCycle.Kind.FUEL.ordinal() && slot.maxRemaining() > 0) {
            lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_fuel",
                    slot.remaining(), slot.maxRemaining()));
        } else if (slot.capacity() > 0 && heatKind(slot.kind())) {
            lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_heat",
                    slot.stored(), slot.capacity(), percent(slot.stored(), slot.capacity())));
        } else if (slot.kind() == ReactorCycle.Kind.REFLECTOR.ordinal() && slot.capacity() > 0) {
            lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_wear",
                    slot.stored(), slot.capacity()));
        }
        if ((slot.flags() & 4) != 0) {
            lines.add(Component.translatable("gui.mio_icif.reactor_audit.slot_depleted"));
        }
    }

    private static String percent(long value, long maximum) {
        // Rounds to a whole percentage and caps it at 999, giving "0" when the maximum is not
        // positive. For example, 150 of 200 gives "75", and 30 of 2 gives "999".
        return maximum <= 0 ? "0" : Long.toString(Math.min(999, Math.round(value * 100.0 / maximum)));
    }
}
