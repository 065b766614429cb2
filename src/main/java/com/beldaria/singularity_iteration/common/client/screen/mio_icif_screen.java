package com.beldaria.singularity_iteration.common.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Base of the SI machine screens, with the text helpers they share. After the screen is drawn it
 * adds the status lamp in the top-right corner and the screen's own tooltips.
 */
@OnlyIn(Dist.CLIENT)
public abstract class mio_icif_screen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    protected mio_icif_screen(M menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Order matters: the lamp goes over the finished screen, and both tooltip passes come
        // after it so nothing covers them.
        super.render(g, mouseX, mouseY, partialTick);
        int lamp = statusLampColor();
        // Only the alpha byte decides visibility: any colour with alpha 0 hides the lamp.
        if (lamp >>> 24 != 0) SiGuiTheme.led(g, leftPos + imageWidth - 16, topPos + 6, lamp);
        renderTooltip(g, mouseX, mouseY);
        renderCustomTooltips(g, mouseX, mouseY);
    }

    /** The status lamp's colour; fully transparent (the default) shows no lamp. */
    protected int statusLampColor() {
        return 0;
    }

    /** Whether the screen shows the shared upgrade-slot hint; no screen here has one. */
    protected boolean showUpgradeHint() {
        return false;
    }

    /** Tooltips of the screen's own areas, drawn last, in screen coordinates. */
    protected void renderCustomTooltips(GuiGraphics g, int mouseX, int mouseY) {}

    /** The title at its label position, fitted left of the status lamp (in label coordinates). */
    protected void drawTitle(GuiGraphics g) {
        // The width leaves 20 px at the right for the lamp, which starts 16 px in from the edge.
        drawFitted(g, font, title, titleLabelX, titleLabelY, imageWidth - titleLabelX - 20, 0xFF303438, false);
    }

    /** The UI click, as a button makes when pressed. */
    protected void playClick() {
        // Pitch 1.0, volume 0.25; skipped while minecraft is still null before the screen is
        // initialised.
        if (minecraft != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 0.25F));
    }

    /** Draws {@code text} at (x, y), scaled down to fit {@code maxWidth} when it is wider. */
    public static void drawFitted(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth,
                                  int color, boolean shadow) {
        int width = font.width(text);
        if (width <= maxWidth) {
            g.drawString(font, text, x, y, color, shadow);
            return;
        }
        // 120 px of text in 96 px gives scale 0.8.
        float scale = maxWidth / (float) width;
        g.pose().pushPose();
        // Shifts down by half the height lost, so shrunk text stays centred on its line: a 9 px
        // line at 0.8 moves 0.9 px.
        g.pose().translate(x, y + (1 - scale) * font.lineHeight / 2, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, shadow);
        g.pose().popPose();
    }

    /** Draws {@code text} fitted like {@link #drawFitted}, ending at {@code right}. */
    public static void drawFittedRight(GuiGraphics g, Font font, Component text, int right, int y, int maxWidth,
                                       int color, boolean shadow) {
        // The start is right minus the drawn width, capped at maxWidth because wider text is
        // shrunk to exactly that.
        drawFitted(g, font, text, right - Math.min(font.width(text), maxWidth), y, maxWidth, color, shadow);
    }

    /** A 14 by 14 energy gauge at (x, y) that fills from the bottom as the buffer does. */
    protected void drawLightningEnergy(GuiGraphics g, int x, int y, long energy, long maxEnergy) {
        // Energy clamped to 0..maxEnergy; zero or negative capacity shows empty. 500 of 2000 gives
        // 4 px (3.5 rounded).
        int filled = maxEnergy <= 0 ? 0 : (int) Math.round(14.0 * Math.max(0, Math.min(energy, maxEnergy)) / maxEnergy);
        g.fill(x, y, x + 14, y + 14, 0xFF3A3F44);
        if (filled > 0) {
            g.fill(x, y + 14 - filled, x + 14, y + 14, 0xFFF2C230);
        }
    }

    /** The buffer as "energy / capacity EU" at the mouse. */
    protected void renderEnergyTooltip(GuiGraphics g, int mouseX, int mouseY, long energy, long maxEnergy) {
        g.renderTooltip(font, Component.translatable("gui.mio_icif.energy", energy, maxEnergy), mouseX, mouseY);
    }

    /** Whether the mouse is inside the box, all in screen coordinates. */
    protected boolean isHovering(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive, as with fill.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
