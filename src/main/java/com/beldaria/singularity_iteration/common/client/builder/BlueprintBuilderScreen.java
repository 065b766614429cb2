/*
 * Client screen for the blueprint builder menu. init lays out three rows of buttons, and each
 * press sends a BuilderActionPacket carrying the menu's container id, a fixed action type and an
 * index; action type 8 is also sent once on open. Each tick the start and preview labels are
 * refreshed from values the menu syncs. renderBg draws the panel, wells, slots and both bars from
 * menu values. renderLabels reads names, file lists and material lists from the client-side block
 * entity and falls back to placeholder texts when it is absent; hovering the energy bar or the
 * status well shows a tooltip.
 */
package com.beldaria.singularity_iteration.common.client.builder;

import com.beldaria.singularity_iteration.common.builder.BlueprintBuilderBlockEntity;
import com.beldaria.singularity_iteration.common.builder.BlueprintBuilderMenu;
import com.beldaria.singularity_iteration.common.builder.BuilderActionPacket;
import com.beldaria.singularity_iteration.common.client.screen.SiGuiTheme;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_screen;
import com.beldaria.singularity_iteration.common.client.screen.widget.SiButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class BlueprintBuilderScreen extends mio_icif_screen<BlueprintBuilderMenu> {

    /**
     * Status well in panel coordinates (28, 16, 141×76); renderBg draws it, and
     * renderCustomTooltips reuses the same rectangle as the hover area for the help tooltip.
     */
    private static final int SX = 8 + 20;
    private static final int SY = 20 - 4;
    private static final int SW = 141;
    private static final int SH = 86 - 10;

    private static final int BAR_X = 8 + 20;
    /**
     * Energy bar at (28, 140), 141 wide and 4 high; the same rectangle, widened by a pixel above
     * and below, is the hover area for the energy tooltip.
     */
    private static final int BAR_Y = 72 + 68;
    private static final int BAR_W = 141;
    private static final int BAR_H = 4;

    private SiButton startButton;
    private SiButton previewButton;

    public BlueprintBuilderScreen(BlueprintBuilderMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Set in the constructor so that init, which centres the panel through leftPos/topPos,
        // already sees 176×234.
        this.imageWidth = 176;
        this.imageHeight = 234;
    }

    @Override
    protected void init() {
        super.init();
        this.titleLabelX = 8;
        this.titleLabelY = 5;
        this.inventoryLabelY = 142;

        int x = this.leftPos;
        int y = this.topPos;

        // Rows are 14 apart and buttons are 12 high, which leaves a 2-pixel gap between rows. The
        // file arrows at x+28 and x+113 flank the file-name well drawn from x+41.
        int row1 = y + 95;
        add(x + SX, row1, 12, "<", 0, 0, "file.prev");
        add(x + SX + 85, row1, 12, ">", 1, 0, "file.next");
        add(x + SX + 99, row1, 42,
                Component.translatable("gui.mio_icif.builder.load").getString(), 2, 0, "load");

        int row2 = y + 95 + 14;
        add(x + SX, row2, 22, "R", 3, 0, "rotate");
        add(x + SX + 24, row2, 22, "M", 4, 0, "mirror");
        String[] axis = {"X", "Y", "Z"};
        for (int a = 0; a < 3; a++) {
            // Every offset button has type 5, and its index encodes axis and sign as axis*2 for
            // minus or axis*2+1 for plus, so Y- sends 2 and Z+ sends 5. All six buttons share one
            // tooltip key.
            add(x + SX + 50 + a * 31, row2, 14, axis[a] + "-", 5, a * 2, "offset");
            add(x + SX + 65 + a * 31, row2, 14, axis[a] + "+", 5, a * 2 + 1, "offset");
        }

        int row3 = y + 95 + 28;
        // Start and preview buttons start blank; containerTick fills in their text on the first
        // tick.
        this.startButton = add(x + SX, row3, 50, "", 6, 0, "start");
        add(x + SX + 52, row3, 40, Component.translatable("gui.mio_icif.builder.stop").getString(), 9, 0, "stop");
        this.previewButton = add(x + SX + 94, row3, 47, "", 7, 0, "preview");

        // Action type 8 has no button; it is sent with index 0 every time init runs, and that
        // includes screen resizes.
        send(8, 0);
    }

    private SiButton add(int x, int y, int w, String label, int type, int index, String tip) {
        // Every button is 12 high and sends its fixed type and index when pressed; the tooltip key
        // is built as gui.mio_icif.builder.<tip>.tip.
        SiButton button = this.addRenderableWidget(new SiButton(x, y, w, 12,
                Component.literal(label), b -> send(type, index)));
        button.setTooltip(Tooltip.create(Component.translatable("gui.mio_icif.builder." + tip + ".tip")));
        return button;
    }

    private void send(int type, int index) {
        PacketDistributor.sendToServer(
                new BuilderActionPacket(this.menu.containerId, type, index));
    }

    private BlueprintBuilderBlockEntity builder() {
        // Looks the block entity up in the client's own level at the menu's position. A missing
        // minecraft, level or position, or a block entity of another type, gives null, which
        // renderLabels treats as no blueprint, no files and no material lists.
        if (this.minecraft == null || this.minecraft.level == null || this.menu.pos() == null) return null;
        return this.minecraft.level.getBlockEntity(this.menu.pos()) instanceof BlueprintBuilderBlockEntity be ? be : null;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Labels follow the synced menu values, so they change when the server changes state and
        // not only on a click. Status 2 shows the pause label; any other status shows start.
        if (this.startButton != null) {
            this.startButton.setMessage(Component.translatable(this.menu.status() == 2
                    ? "gui.mio_icif.builder.pause" : "gui.mio_icif.builder.start"));
        }
        if (this.previewButton != null) {
            this.previewButton.setMessage(Component.translatable(this.menu.preview()
                    ? "gui.mio_icif.builder.preview.on" : "gui.mio_icif.builder.preview.off"));
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        SiGuiTheme.panel(g, x, y, imageWidth, imageHeight);

        // status display (top)
        SiGuiTheme.well(g, x + SX, y + SY, SW, SH);

        // builder slots on the left
        SiGuiTheme.slot(g, x + 8 - 1, y + 20 - 1);
        SiGuiTheme.slot(g, x + 8 - 1, y + 78 - 1);

        // file name well
        SiGuiTheme.well(g, x + 41, y + 95, 71, 12);

        // player slots
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++)
            SiGuiTheme.slot(g, x + 7 + c * 18, y + 151 + r * 18);
        for (int c = 0; c < 9; c++) SiGuiTheme.slot(g, x + 7 + c * 18, y + 151 + 58);

        // energy bar
        SiGuiTheme.bar(g, x + BAR_X, y + BAR_Y, BAR_W, BAR_H, this.menu.energy() / 200000D,
                0xFF6E9ACB, 0xFF3A6EA5);

        // build progress bar
        int total = Math.max(1, this.menu.total());
        SiGuiTheme.bar(g, x + SX + 4, y + SY + 30, SW - 8, 4, this.menu.doneCount() / (double) total,
                0xFF6FE3A0, 0xFF3C9A52);
    }

    @Override
    protected int statusLampColor() {
        return 0x00000000;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here are panel-relative, because the container screen has already translated
        // to leftPos/topPos.
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x303438, false);
        BlueprintBuilderBlockEntity be = builder();

        int tx = 32;
        int ty = 20;
        String name = be == null || be.blueprintName().isEmpty()
                ? Component.translatable("gui.mio_icif.builder.no_blueprint").getString() : be.blueprintName();
        String source = Component.translatable("gui.mio_icif.builder.source." + this.menu.source()).getString();
        // Width limits apply before the 0.75 scale in small, so 177 units become about 133 pixels
        // and fit inside the 141-wide status well.
        small(g, this.font.plainSubstrByWidth(name, 177), tx, ty, 0xFF2A2E33);
        small(g, source, tx, ty + 8, 0xFF80868D);

        int s = this.menu.status();
        // Status 2 uses the progress bar's green, 5 and 6 a red, 4 the energy blue, and every
        // other code amber.
        int sc = s == 2 ? 0xFF3C9A52
                : s == 5 || s == 6 ? 0xFFC8423C
                : s == 4 ? 0xFF3A6EA5 : 0xFFD2902A;
        small(g, Component.translatable("gui.mio_icif.builder.status." + s, 64).getString(), tx, ty + 16, sc);

        // resources being replicated from the linked storage (item + amount)
        if (be != null && !be.replicatingNames().isEmpty()) {
            small(g, Component.translatable("gui.mio_icif.builder.replicating").getString(),
                    tx, ty + 24, 0xFF3A6EA5);
            int rx = tx + 52;
            // Entries are id=text strings: the id picks the icon and the text after '=' is
            // printed, so minecraft:stone=12 draws a stone icon with 12 beside it. An entry
            // without '=' is printed whole, because indexOf's -1 plus 1 is 0.
            for (String entry : be.replicatingNames()) {
                ItemStack stack = stackOf(entry);
                // An entry whose id gives an empty stack is skipped entirely, text included, and
                // does not advance rx.
                if (stack.isEmpty()) continue;
                g.pose().pushPose();
                g.pose().translate(rx, ty + 21, 0);
                // Half scale turns a 16-pixel item into 8 pixels; popPose restores the pose before
                // the text is drawn. Entries advance 22 pixels each, with no wrapping.
                g.pose().scale(0.5F, 0.5F, 1F);
                g.renderItem(stack, 0, 0);
                g.pose().popPose();
                small(g, entry.substring(entry.indexOf('=') + 1), rx + 9, ty + 24, 0xFF2A2E33);
                rx += 22;
            }
        }

        small(g, Component.translatable("gui.mio_icif.builder.progress", this.menu.doneCount(), this.menu.total(), this.menu.placed()).getString(),
                tx, ty + 36, 0xFF2A2E33);
        small(g, Component.translatable("gui.mio_icif.builder.obstructed", this.menu.obstructed()).getString(),
                tx, ty + 44, this.menu.obstructed() > 0 ? 0xFFD2902A : 0xFF80868D);
        small(g, Component.translatable("gui.mio_icif.builder.drones", this.menu.drones(), 4).getString(),
                tx + 76, ty + 44, 0xFF80868D);

        // missing materials with a mini item icon per entry
        if (be != null && !be.missingNames().isEmpty()) {
            small(g, Component.translatable("gui.mio_icif.builder.missing").getString(), tx, ty + 54, 0xFFC8423C);
            int mx = tx + 40;
            for (String entry : be.missingNames()) {
                ItemStack stack = stackOf(entry);
                if (stack.isEmpty()) continue;
                g.pose().pushPose();
                g.pose().translate(mx, ty + 51, 0);
                // Missing items are drawn larger than replicating ones, at 12 pixels with 24
                // pixels per entry.
                g.pose().scale(0.75F, 0.75F, 1F);
                g.renderItem(stack, 0, 0);
                g.pose().popPose();
                small(g, entry.substring(entry.indexOf('=') + 1), mx + 12, ty + 56, 0xFF2A2E33);
                mx += 24;
            }
        }

        // file picker readout
        String file = be == null || be.files().isEmpty() ? Component.translatable("gui.mio_icif.builder.no_files").getString()
                : be.files().get(Math.min(this.menu.fileIndex(), be.files().size() - 1));
        // 89 units at 0.75 scale is about 67 pixels, which fits the 71-wide file-name well drawn
        // from x 41.
        small(g, this.font.plainSubstrByWidth(file, 89), 43, 98, 0xFF2A2E33);

        // placement transform readout
        String placement = Component.translatable("gui.mio_icif.builder.placement",
                this.menu.rotation() * 90,
                Component.translatable("gui.mio_icif.builder.mirror." + this.menu.mirror()).getString(),
                this.menu.offset(0), this.menu.offset(1), this.menu.offset(2)).getString();
        small(g, placement, 8 + 20, 72 + 64, 0xFF80868D);
    }

    /** Turns an {@code "id=text"} entry into a stack of that item (empty if the id doesn't parse). */
    private static ItemStack stackOf(String entry) {
        // tryParse returns null for a malformed id, which gives an empty stack; a well-formed id
        // gets whatever the item registry returns for it.
        int eq = entry.indexOf('=');
        ResourceLocation id = ResourceLocation.tryParse(eq < 0 ? entry : entry.substring(0, eq));
        return id == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    private void small(GuiGraphics g, String text, int x, int y, int color) {
        // Draws text at three-quarter size anchored at (x, y); the push/pop pair keeps the scale
        // out of later draws.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.75F, 0.75F, 1F);
        g.drawString(this.font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Whether the mouse is inside the given area, measured from the panel's top-left corner. */
    private boolean over(int x, int y, int w, int h, double mouseX, double mouseY) {
        double dx = mouseX - this.leftPos;
        double dy = mouseY - this.topPos;
        // Left and top edges are inclusive; right and bottom edges are exclusive.
        return dx >= x && dx < x + w && dy >= y && dy < y + h;
    }

    @Override
    protected void renderCustomTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The early return keeps this to one tooltip per frame. The tooltip prints stored energy
        // and 200000 with thousands separators, plus a fixed 40.
        if (over(BAR_X, BAR_Y - 1, BAR_W, BAR_H + 2, mouseX, mouseY)) {
            g.renderTooltip(this.font, Component.translatable("gui.mio_icif.builder.energy",
                    String.format("%,d", this.menu.energy()),
                    String.format("%,d", 200000L),
                    40L), mouseX, mouseY);
            return;
        }
        if (over(SX, SY, SW, SH, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.mio_icif.builder.help.title").withStyle(ChatFormatting.WHITE));
            // Help text comes from the keys help.1 to help.4, each wrapped at 220 units into grey
            // lines below a white title.
            for (int i = 1; i <= 4; i++) {
                for (FormattedText line : this.font.getSplitter().splitLines(
                        Component.translatable("gui.mio_icif.builder.help." + i).getString(), 220, Style.EMPTY)) {
                    lines.add(Component.literal(line.getString()).withStyle(ChatFormatting.GRAY));
                }
            }
            g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        }
    }
}
