/*
 * The advanced semifluid generator's screen. renderBg draws the themed panel and a fuel well whose
 * fill height follows the menu's fuel amount against its capacity. renderLabels writes the title
 * and the energy and fuel read-outs to the right of the well, and drawFitted shrinks any line
 * wider than its slot.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSemifluidGeneratorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 高级半流体发电机界面：能量与生物气量。
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_advanced_semifluid_generator extends mio_icif_screen<AdvancedSemifluidGeneratorMenu> {
    public mio_icif_gui_advanced_semifluid_generator(AdvancedSemifluidGeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        SiGuiTheme.panel(g, x, y, imageWidth, imageHeight);
        SiGuiTheme.well(g, x + 48, y + 18, 64, 48);
        int capacity = menu.getFuelCapacity();
        // The fuel gauge fills the well from the bottom.
        int level = capacity > 0 ? 46 * menu.getFuelAmount() / capacity : 0;
        g.fill(x + 49, y + 65 - level, x + 111, y + 65, 0xFF6B5B2E);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        drawFitted(g, font, title, 8, 6, 160, GuiInk.DARK, false);
        // The read-outs start at x 116, right of the well, and are squeezed into 56 px.
        drawFitted(g, font, Component.translatable("gui.mio_icif.generator.energy",
                menu.getEnergy(), menu.getMaxEnergy()), 116, 22, 56, GuiInk.DARK, false);
        drawFitted(g, font, Component.translatable("gui.mio_icif.generator.fuel",
                menu.getFuelAmount(), menu.getFuelCapacity()), 116, 34, 56, GuiInk.DARK, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiInk.DARK, false);
    }
}
