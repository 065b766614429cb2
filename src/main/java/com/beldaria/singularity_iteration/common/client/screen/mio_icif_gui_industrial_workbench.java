package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The industrial workbench's screen: a themed panel with a well under each slot of the menu.
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_industrial_workbench extends mio_icif_screen<IndustrialWorkbenchMenu> {
    public mio_icif_gui_industrial_workbench(IndustrialWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Taller than the default to fit the grid; inventoryLabelY is recomputed because the base
        // constructor set it from the old height.
        this.imageWidth = 176;
        this.imageHeight = 204;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        SiGuiTheme.panel(g, leftPos, topPos, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            // The result slot gets a larger well, as on a crafting table.
            int pad = slot.index == IndustrialWorkbenchMenu.RESULT ? 5 : 1;
            SiGuiTheme.well(g, leftPos + slot.x - pad, topPos + slot.y - pad, 16 + 2 * pad, 16 + 2 * pad);
        }
    }
}
