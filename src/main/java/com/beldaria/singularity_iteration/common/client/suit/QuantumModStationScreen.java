/*
 * Screen for the quantum module station's menu. The install and remove-core buttons send their
 * button ids to the server through the container-button path, and the entangle button opens an
 * EntanglementScreen with this screen as its parent. Each frame, render adds a column to the right
 * of the panel showing lattice usage, the frame core's name and each installed unit with its tier,
 * plus the menu's refusal reason when it has one. renderBg draws the panel, a well behind every
 * slot, and an LED while the station works.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.screen.SiGuiTheme;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_screen;
import com.beldaria.singularity_iteration.common.client.screen.widget.SiButton;
import com.beldaria.singularity_iteration.common.suit.QuantumModStationBlockEntity;
import com.beldaria.singularity_iteration.common.suit.QuantumModStationMenu;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.core.FrameCore;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The module station's screen: the piece's units, lattice points and frame core, the last refusal, the install and remove buttons, and the entanglement schedule's. */
public class QuantumModStationScreen extends mio_icif_screen<QuantumModStationMenu> {
    public QuantumModStationScreen(QuantumModStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Places the inventory label 94 pixels above the bottom of the panel.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // Button positions are offsets from leftPos and topPos, which super.init sets, so
        // super.init must run first.
        addRenderableWidget(new SiButton(leftPos + 62, topPos + 20, 48, 14,
                Component.translatable("gui.mio_icif.station.install"), b -> click(QuantumModStationMenu.BUTTON_INSTALL)));
        addRenderableWidget(new SiButton(leftPos + 62, topPos + 54, 48, 14,
                Component.translatable("gui.mio_icif.station.remove_core"), b -> click(QuantumModStationMenu.BUTTON_REMOVE_CORE)));
        addRenderableWidget(new SiButton(leftPos + 116, topPos + 54, 52, 14,
                Component.translatable("gui.mio_icif.station.entangle"), b -> minecraft.setScreen(new EntanglementScreen(this))));
    }

    private void click(int id) {
        // Sends the id to the server, where the menu's button handler acts on it. Nothing is sent
        // when there is no client or no game mode.
        if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The parent draws the background, slots and widgets first, so the text below is drawn
        // over them.
        super.render(g, mx, my, pt);
        ItemStack suit = menu.suit();
        // The column starts 4 pixels to the right of the panel's right edge.
        int x = leftPos + imageWidth + 4, y = topPos;
        if (!suit.isEmpty()) {
            g.drawString(font, Component.translatable("gui.mio_icif.station.lattice",
                    SuitModules.latticeUsed(suit), SuitModules.latticeCapacity(suit)), x, y, 0xFFFFFF, false);
            FrameCore core = FrameCores.core(suit);
            // Each y += 10 increases y before the line is drawn. Lattice usage sits at topPos, the
            // core at +10, and the units at +20, +30 and so on; without a core, the first unit
            // moves up to +10.
            if (core != null) g.drawString(font, Component.translatable(core.nameKey()), x, y += 10, 0xFFD740, false);
            for (UnitRef unit : SuitModules.installed(suit).units()) {
                g.drawString(font, Component.translatable(unit.nameKey()).append(" " + SuitModules.tier(suit, unit.key())),
                        x, y += 10, unit.color(), false);
            }
        }
        if (menu.reason() != QuantumModStationBlockEntity.Reason.NONE) {
            // The key is built from the reason's enum name, lower-cased with Locale.ROOT so the
            // result does not depend on the user's locale.
            g.drawString(font, Component.translatable("gui.mio_icif.station.refused." + menu.reason().name().toLowerCase(Locale.ROOT)),
                    leftPos + 8, topPos + 72, 0xFF5555, false);
        }
        // Drawn last so the tooltip covers the side column and the refusal text.
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        SiGuiTheme.panel(g, leftPos, topPos, imageWidth, imageHeight);
        // Each 18×18 well is offset by one pixel, so it frames the 16-pixel slot.
        for (Slot slot : menu.slots) SiGuiTheme.well(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18);
        if (menu.working()) SiGuiTheme.led(g, leftPos + 84, topPos + 40, 0xFF40C4FF);
    }
}
