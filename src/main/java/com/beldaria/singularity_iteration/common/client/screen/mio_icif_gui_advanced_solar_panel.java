/*
 * The advanced solar panel's screen, reading everything through the ModernSolarView interface that
 * the menu implements. renderBg draws the panel, a read-out well and a status LED. renderLabels
 * writes the title, the stored energy and the current output inside that well, each shrunk to 152
 * px if it is wider.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSolarPanelMenu;
import com.beldaria.singularity_iteration.common.menu.generator.ModernSolarView;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 高级太阳能板界面：能量、当前输出与发电状态，读自 {@link ModernSolarView}。
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_advanced_solar_panel extends mio_icif_screen<AdvancedSolarPanelMenu> {
    public mio_icif_gui_advanced_solar_panel(AdvancedSolarPanelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // This assignment compiles only because the menu implements ModernSolarView, so the screen
        // needs nothing else from the menu.
        ModernSolarView view = menu;
        int x = leftPos, y = topPos;
        SiGuiTheme.panel(g, x, y, imageWidth, imageHeight);
        SiGuiTheme.well(g, x + 8, y + 18, 160, 30);
        // Green while generating, grey otherwise.
        SiGuiTheme.led(g, x + imageWidth - 16, y + 6, view.isGenerating() ? 0xFF3C9A52 : 0xFF9AA0A6);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        ModernSolarView view = menu;
        drawFitted(g, font, title, 8, 6, 150, GuiInk.DARK, false);
        drawFitted(g, font, Component.translatable("gui.mio_icif.generator.energy",
                view.getEnergy(), view.getMaxEnergy()), 12, 22, 152, GuiInk.DARK, false);
        drawFitted(g, font, Component.translatable("gui.mio_icif.solar_panel.output",
                view.getLiveOutput()), 12, 34, 152, GuiInk.DARK, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiInk.DARK, false);
    }
}
