/*
 * Client-side screen for the reactor coolant injector menu: the background pass blits a 176x166
 * texture and draws the energy gauge from the menu's energy and maximum, while the label pass adds
 * a reserve count and an energy tooltip. Both passes read live values from the menu on every
 * frame.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.producer.ReactorCoolantInjectorMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_reactor_coolant_injector<M extends ReactorCoolantInjectorMenu> extends mio_icif_screen<M> {
    private static final ResourceLocation GUI_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "mio_icif", "textures/gui/gui_reactor_coolant_injector.png");
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 166;
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 57;

    public mio_icif_gui_reactor_coolant_injector(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = GUI_WIDTH;
        imageHeight = GUI_HEIGHT;
        // Recomputed after the height is set, so the player inventory label sits at 166 - 94 = 72.
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(GUI_TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        drawLightningEnergy(guiGraphics, leftPos + ENERGY_X, topPos + ENERGY_Y, menu.getEnergy(), menu.getMaxEnergy());
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        super.renderLabels(guiGraphics, mouseX, mouseY);
        // Shown only for a positive reserve, on the inventory label row, ending at x 168 (176 -
        // 8).
        if (menu.getReserveCount() > 0) {
            drawFittedRight(guiGraphics, font,
                    Component.translatable("gui.mio_icif.reactor_coolant_injector.reserve", menu.getReserveCount()),
                    imageWidth - 8, inventoryLabelY, 90, 0x404040, false);
        }
        if (isHovering(mouseX, mouseY, leftPos + ENERGY_X, topPos + ENERGY_Y, 14, 14)) {
            // Label drawing is offset to the GUI origin, so the tooltip position subtracts leftPos
            // and topPos from the mouse.
            renderEnergyTooltip(guiGraphics, mouseX - leftPos, mouseY - topPos, menu.getEnergy(), menu.getMaxEnergy());
        }
    }
}
