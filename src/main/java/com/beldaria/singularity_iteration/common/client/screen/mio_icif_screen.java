package com.beldaria.singularity_iteration.common.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Base of the SI machine screens, with the text helpers they share.
 */
@OnlyIn(Dist.CLIENT)
public abstract class mio_icif_screen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    protected mio_icif_screen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Draws {@code text} at (x, y), scaled down to fit {@code maxWidth} when it is wider. */
    public static void drawFitted(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth,
                                  int color, boolean shadow) {
        int width = font.width(text);
        if (width <= maxWidth) {
            g.drawString(font, text, x, y, color, shadow);
            return;
        }
        float scale = maxWidth / (float) width;
        g.pose().pushPose();
        g.pose().translate(x, y + (1 - scale) * font.lineHeight / 2, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, shadow);
        g.pose().popPose();
    }
}
