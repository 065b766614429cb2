package com.beldaria.singularity_iteration.common.client.screen.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Flat SI-styled button; a selected button is drawn pressed.
 */
@OnlyIn(Dist.CLIENT)
public class SiButton extends Button {
    private boolean selected;

    public SiButton(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
    }

    public void selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int face = selected ? 0xFF8E969E : isHoveredOrFocused() ? 0xFFDDE3E8 : 0xFFC6CCD2;
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF5E666E);
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, face);
        // The label is drawn here rather than by the base button, whose textured sprite would cover the flat face.
        Font font = Minecraft.getInstance().font;
        g.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + (height - 8) / 2,
                active ? 0xFF2A2E33 : 0xFF80868D, false);
    }
}
