/*
 * Drives the HoloTable view: init begins it and removed closes it and clears both hover values.
 * Each render re-picks the hovered hostile or cell under the mouse, then draws the title, the
 * radius, the recipient chips, a hint, a tooltip for the hover and, for 30 ticks after an order,
 * its acknowledgement. The chip rectangles recorded during render are what mouseClicked hit-tests,
 * so clicks use the layout of the last frame. A press records its position, a left drag past 4
 * pixels rotates the table, and a release without a drag sends an order to the selected recipient
 * through order().
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.client.suit.FcsDraw;
import com.beldaria.singularity_iteration.common.client.suit.TacticalMapClient;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * The holographic table screen: drag to rotate the table, scroll to zoom, click a cell or a hostile
 * to order the selected units, H and F for the other orders, number keys or the chips to pick the
 * recipient. The tactical map key or the command wheel key closes it.
 */
public final class HoloTableScreen extends Screen {
    /**
     * The press position, the origin of the 4-pixel drag threshold in mouseDragged.
     */
    private double pressX, pressY;
    private boolean dragging;

    /**
     * Parallel lists rebuilt on every render: entry i holds a chip's x, y, width and height and,
     * in chipIds, the recipient it selects.
     */
    private final List<float[]> chips = new ArrayList<>();
    private final List<UUID> chipIds = new ArrayList<>();

    /**
     * Starting 100 ticks back keeps the 30-tick acknowledgement hidden until the first order, as
     * long as the tick counter is not negative.
     */
    private int ackAt = -100;
    private String ack = "";

    public HoloTableScreen() {
        super(Component.translatable("gui.mio_icif.holo_table.title"));
    }

    @Override
    protected void init() {
        HoloTable.begin();
    }

    @Override
    public void removed() {
        HoloTable.close(false);
        // -1 is the value render writes for nothing hovered.
        HoloTable.hoverCell = -1;
        HoloTable.hoverEntity = -1;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // No background, so the world stays visible behind the table.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // A hovered hostile wins over a cell, and no cell is picked mid-drag, so rotating the
        // table does not highlight cells.
        LivingEntity hostile = HoloTable.pickEntity(mouseX, mouseY);
        HoloTable.hoverEntity = hostile == null ? -1 : hostile.getId();
        HoloTable.hoverCell = hostile == null && !dragging ? HoloTable.pickCell(mouseX, mouseY) : -1;

        int w = width, h = height;
        FcsDraw.panel(g, w / 2 - 110, 8, 220, 22, Component.translatable("gui.mio_icif.holo_table.title")
                .getString(), 0x4DE1C1);
        FcsDraw.textCentered(g, String.format(Locale.ROOT, "R %dm  \u00b7  %s",
                        HoloTable.radius, Component.translatable("gui.mio_icif.holo_table.rotate").getString()),
                w / 2f, 18, FcsDraw.argb(0xBFFFF2, 0.9f), 0.5f);
        chips(g, mouseX, mouseY);
        String hint = Component.translatable("gui.mio_icif.holo_table.hint").getString();
        FcsDraw.textCentered(g, hint, w / 2f, h - 14, FcsDraw.argb(0x9FDFFF, 0.75f), 0.5f);

        String line = null;
        int col = 0x5CEBFF;
        if (hostile != null) {
            line = Component.translatable("gui.mio_icif.holo_table.focus", hostile.getDisplayName()).getString();
            col = 0xFF4D6D;
        } else if (HoloTable.hoverCell >= 0) {
            Vec3 p = HoloTable.columnTop(HoloTable.hoverCell);
            // Distance runs from the player's position to the column top, and is 0 when there is
            // no player.
            double d = minecraft != null && minecraft.player != null
                    ? p.distanceTo(minecraft.player.position()) : 0;
            line = String.format(Locale.ROOT, "%s  %d %d %d  (%.0fm)",
                    Component.translatable("gui.mio_icif.holo_table.point").getString(),
                    (int) Math.floor(p.x), (int) p.y, (int) Math.floor(p.z), d);
        }
        if (line != null) {
            float tw = FcsDraw.width(line, 0.55f);
            // Dark box 8 pixels right of the cursor, sized from the text width at scale 0.55 plus
            // 6 pixels of padding.
            g.fill(mouseX + 8, mouseY - 12, (int) (mouseX + 14 + tw), mouseY - 2, 0x90000000);
            FcsDraw.text(g, line, mouseX + 11, mouseY - 10, FcsDraw.argb(col, 1f), 0.55f);
        }
        // The acknowledgement stays for 30 ticks after order() stamps ackAt.
        if (SquadClient.ticks - ackAt < 30) {
            FcsDraw.textCentered(g, ack, w / 2f, h - 26, FcsDraw.argb(0xFFE08A, 1f), 0.6f);
        }
    }

    /** Chips for picking the order recipient: all units first, then each orderable unit. */
    private void chips(GuiGraphics g, int mouseX, int mouseY) {
        // Clearing first keeps the hit lists in step with this frame's layout.
        chips.clear();
        chipIds.clear();
        List<WingmanCommandPackets.Unit> units = SquadClient.orderable();
        float w = 34, hh = 14, gap = 4;
        int n = units.size() + 1;
        // Centres the row. Example: 2 orderable units give n = 3, a row width of 3 * 34 + 2 * 4 =
        // 110, so the first chip starts 55 pixels left of centre.
        float x = width / 2f - (n * w + (n - 1) * gap) / 2f;
        float y = 34;
        UUID sel = SquadClient.selected();
        for (int i = 0; i < n; i++) {
            UUID id = i == 0 ? WingmanCommandPackets.ALL : units.get(i - 1).id();
            boolean selected = id.equals(sel);
            // Chip 0, for all units, has a fixed colour; unit chips take the colour of their
            // unit's mode.
            int col = i == 0 ? 0x5CEBFF : CommandWheelScreen.modeColor(units.get(i - 1).mode());
            g.fill((int) x, (int) y, (int) (x + w), (int) (y + hh), FcsDraw.argb(col, selected ? 0.4f : 0.12f));
            FcsDraw.line(g, x, y, x + w, y, selected ? 1.5f : 0.8f, FcsDraw.argb(col, 0.9f));
            String name = i == 0 ? Component.translatable("gui.mio_icif.command.chip_all").getString()
                    : SquadClient.label(units.get(i - 1));
            // The leading digit is the number key that picks the chip in keyPressed; chips past
            // the ninth unit get a number with no matching key.
            FcsDraw.textCentered(g, (i == 0 ? "0 " : i + " ") + name, x + w / 2f, y + 4,
                    FcsDraw.argb(0xEFFFFF, 1f), 0.5f);
            chips.add(new float[]{x, y, w, hh});
            chipIds.add(id);
            x += w + gap;
        }
    }

    /**
     * Does nothing when no unit can be ordered. Actions used on this screen: 0 left-click on a
     * cell, 1 the H key, 2 right-click on a cell, 3 left-click on a hostile, 4 the F key; the byte
     * after the recipient is 1 only for action 1, and the action number also picks the
     * acknowledgement text.
     */
    private void order(byte action, Vec3 point, int target) {
        if (SquadClient.orderable().isEmpty()) return;
        SquadClient.send(action, SquadClient.selected(), action == 1 ? (byte) 1 : (byte) 0, point, target);
        ack = Component.translatable("gui.mio_icif.command.action." + action).getString();
        ackAt = SquadClient.ticks;
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    mio_icif_sounds.WHEEL_SELECT.get(), 1.2f, 0.5f));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on a chip changes the recipient and never starts a drag or an order.
        for (int i = 0; i < chips.size(); i++) {
            float[] c = chips.get(i);
            if (mouseX >= c[0] && mouseX < c[0] + c[2] && mouseY >= c[1] && mouseY < c[1] + c[3]) {
                SquadClient.select(chipIds.get(i));
                return true;
            }
        }
        // A press starts a potential drag; the order is sent on release, so a drag never sends one.
        pressX = mouseX;
        pressY = mouseY;
        dragging = false;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the left button rotates; once past 4 pixels of summed x and y movement from the
        // press, every later drag event rotates by 0.012 per pixel of horizontal motion, so 100
        // pixels add 1.2 to rot.
        if (button == 0 && (dragging || Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 4)) {
            dragging = true;
            HoloTable.rot += (float) (dragX * 0.012);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing at the end of a drag ends the drag without an order.
        if (dragging) {
            dragging = false;
            return true;
        }
        LivingEntity hostile = HoloTable.pickEntity(mouseX, mouseY);
        // Only the left button orders an attack on a hostile; a right release over one falls
        // through to the cell pick below.
        if (button == 0 && hostile != null) {
            order((byte) 3, null, hostile.getId());
            return true;
        }
        int cell = HoloTable.pickCell(mouseX, mouseY);
        if (cell >= 0) {
            Vec3 p = HoloTable.columnTop(cell);
            // Other buttons over a cell send nothing but are still consumed.
            if (button == 0) order((byte) 0, p, -1);
            else if (button == 1) order((byte) 2, p, -1);
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up passes -1 and any other scroll passes 1, including one with only a
        // horizontal component.
        HoloTable.zoom(scrollY > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_H) {
            order((byte) 1, null, -1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_F) {
            order((byte) 4, null, -1);
            return true;
        }
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            // Key 0, or a number past the unit count, selects all units. Example: with 3 orderable
            // units, key 2 selects the second unit and key 5 selects all.
            int i = keyCode - GLFW.GLFW_KEY_0;
            List<WingmanCommandPackets.Unit> units = SquadClient.orderable();
            SquadClient.select(i == 0 || i > units.size() ? WingmanCommandPackets.ALL : units.get(i - 1).id());
            return true;
        }
        // The tactical map key or the command wheel key closes the table.
        if ((TacticalMapClient.KEY != null && TacticalMapClient.KEY.matches(keyCode, scanCode))
                || (CommandWheelClient.KEY != null && CommandWheelClient.KEY.matches(keyCode, scanCode))) {
            // Either key closes the table, and onClose leads to removed, which closes the
            // HoloTable.
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

}
