/*
 * The OD scanner's screen. The menu supplies a map from translation key to count; renderLabels
 * sorts it by count, highest first, keeps at most ROWS entries and draws one 10 px row for each,
 * with the name on the left and the count right-aligned.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_od_scanner_menu;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The OD scanner's result page: one line per ore found around the player with its count, most
 * first.
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_od_scanner extends mio_icif_screen<mio_icif_od_scanner_menu> {
    private static final int ROWS = 14;

    public mio_icif_gui_od_scanner(mio_icif_od_scanner_menu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The height fits a 21 px header plus ROWS rows of 10 px; 14 rows give 164.
        imageHeight = 24 + ROWS * 10;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        SiGuiTheme.panel(g, leftPos, topPos, imageWidth, imageHeight);
        SiGuiTheme.well(g, leftPos + 6, topPos + 17, imageWidth - 12, imageHeight - 23);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawFitted(g, font, title, 8, 6, imageWidth - 16, GuiInk.DARK, false);
        var rows = menu.getResults().entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(ROWS).toList();
        // An empty result shows a single "none" line, and the loop below then draws nothing.
        if (rows.isEmpty()) {
            drawFitted(g, font, Component.translatable("gui.mio_icif.od_scanner.none"), 10, 21, imageWidth - 20, GuiInk.DARK, false);
        }
        int y = 21;
        for (var row : rows) {
            // The key goes through translatable, so a key with no translation shows as itself; the
            // name gets imageWidth - 56 px, which leaves room for the count.
            drawFitted(g, font, Component.translatable(row.getKey()), 10, y, imageWidth - 56, GuiInk.DARK, false);
            String count = String.valueOf(row.getValue());
            // The count ends 10 px from the panel's right edge.
            g.drawString(font, count, imageWidth - 10 - font.width(count), y, GuiInk.DARK, false);
            y += 10;
        }
    }
}
