/*
 * Draws the lathe blank's tooltip image: a tinted band behind a half-scale copy of the blank's
 * five-position profile, with each position's current state printed beneath it as a number. The
 * sizes are LatheProfileRenderer's constants halved, which matches the 0.5 scale applied before
 * renderGui is called. The stack is taken from the tooltip data at construction and read again on
 * every render.
 */
package com.beldaria.singularity_iteration.common.client.lathe;

import com.beldaria.singularity_iteration.common.item.lathe.LatheProfileTooltip;
import com.beldaria.singularity_iteration.common.item.lathe.LatheShapes;
import com.beldaria.singularity_iteration.core.api.item.ILatheItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientLatheProfileTooltip implements ClientTooltipComponent {
    /**
     * These are the halved GUI sizes: 24 / 2 = 12 pixels per position, 5 × 12 = 60 pixels of
     * length, and a band 32 / 2 = 16 pixels tall.
     */
    private static final int SEGMENT = LatheProfileRenderer.SEGMENT_LENGTH / 2;
    private static final int LENGTH = LatheProfileRenderer.POSITIONS * SEGMENT;
    private static final int BAND = LatheProfileRenderer.RENDER_WIDTH / 2;

    private final ItemStack stack;

    public ClientLatheProfileTooltip(LatheProfileTooltip tooltip) {
        this.stack = tooltip.stack();
    }

    @Override
    public int getHeight() {
        // The 16-pixel band plus 13 pixels for the row of numbers drawn 2 pixels below it.
        return BAND + 13;
    }

    @Override
    public int getWidth(Font font) {
        return LENGTH;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
        if (!(stack.getItem() instanceof ILatheItem lathe)) {
            return;
        }

        int[] state = lathe.getCurrentState(stack);
        int width = lathe.getWidth(stack);
        if (state.length < LatheProfileRenderer.POSITIONS) {
            return;
        }

        // The band tint changes when LatheShapes finds a shape for the stack.
        guiGraphics.fill(x, y, x + LENGTH, y + BAND, LatheShapes.of(stack).isPresent() ? 0x4055ffff : 0x30ffffff);

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0);
        // Halving here lets renderGui draw at its full pixel sizes while still landing inside the
        // 60 × 16 area.
        guiGraphics.pose().scale(0.5f, 0.5f, 1);
        LatheProfileRenderer.renderGui(guiGraphics, stack, 0, 0);
        guiGraphics.pose().popPose();

        for (int i = 0; i < LatheProfileRenderer.POSITIONS; i++) {
            String text = Integer.toString(state[i]);
            // The number is grey when the state reaches the blank's width, red at 1 or below, and
            // yellow otherwise. For example, with width 8, a state of 1 shows red.
            int color = state[i] >= width ? 0xaaaaaa : state[i] <= 1 ? 0xff5555 : 0xffff55;
            // Centres the number in its 12-pixel slot; text wider than the slot gives a negative
            // offset.
            int offset = (SEGMENT - font.width(text)) / 2;
            guiGraphics.drawString(font, text, x + SEGMENT * i + offset, y + BAND + 2, color, true);
        }
    }
}
