/*
 * Client screen for the creative generator menu, where the player sets an output rate, toggles the
 * generator and picks or scales presets. Toggle, preset and scaling buttons reach the server as
 * container button ids, while a typed rate is parsed locally and sent in a
 * CreativeGeneratorPacket. Either action arms a short tick countdown, after which the box is
 * reloaded from the synced menu rate. Labels and the status light are redrawn each frame from the
 * menu's rate, enabled flag and last-sent value.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.client.screen.widget.SiButton;
import com.beldaria.singularity_iteration.common.menu.generator.CreativeGeneratorMenu;
import com.beldaria.singularity_iteration.common.network.CreativeGeneratorPacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class CreativeGeneratorScreen extends AbstractContainerScreen<CreativeGeneratorMenu> {
    private static final int W = 196;
    private static final int H = 132;

    private EditBox rateBox;
    private SiButton switchButton;
    /**
     * Set when the typed text fails to parse; it switches the hint line to the invalid message and
     * colour until the text changes.
     */
    private boolean invalid;
    // Ticks until the rate box is refreshed from the synced menu value
    private int pendingRefresh;

    public CreativeGeneratorScreen(CreativeGeneratorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = W;
        this.imageHeight = H;
    }

    /**
     * Groups digits with commas in the root locale, so 1234567 becomes "1,234,567" whatever the
     * player's language.
     */
    static String format(long v) {
        return String.format(Locale.ROOT, "%,d", v);
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos, y = topPos;

        rateBox = new EditBox(font, x + 9, y + 55, 104, 12,
                Component.translatable("gui.mio_icif.creative_generator.field"));
        rateBox.setMaxLength(24);
        rateBox.setValue(Long.toString(menu.rate()));
        // Any edit clears the invalid flag, so the error hint goes away as soon as the player
        // starts correcting.
        rateBox.setResponder(s -> invalid = false);
        addRenderableWidget(rateBox);
        addRenderableWidget(new SiButton(x + 118, y + 54, 34, 14,
                Component.translatable("gui.mio_icif.creative_generator.set"), b -> submit()));
        switchButton = addRenderableWidget(new SiButton(x + 155, y + 54, 33, 14, Component.empty(),
                b -> click(CreativeGeneratorMenu.BUTTON_SWITCH)));

        for (int i = 0; i < CreativeGeneratorMenu.PRESETS.length; i++) {
            final int id = i;
            long p = CreativeGeneratorMenu.PRESETS[i];
            // Presets fill a four-column grid at column i % 4 and row i / 4, so i = 5 lands at x +
            // 53, y + 90; values of a million or more are labelled in truncated millions, so
            // 2,500,000 shows as "2M".
            addRenderableWidget(new SiButton(x + 8 + (i % 4) * 45, y + 74 + (i / 4) * 16, 43, 14,
                    Component.literal(p >= 1_000_000L ? (p / 1_000_000L) + "M" : format(p)),
                    b -> click(id)));
        }
        addRenderableWidget(new SiButton(x + 8, y + 108, 43, 14, Component.literal("x10"),
                b -> click(CreativeGeneratorMenu.BUTTON_TIMES_TEN)));
        addRenderableWidget(new SiButton(x + 53, y + 108, 43, 14, Component.literal("/10"),
                b -> click(CreativeGeneratorMenu.BUTTON_DIVIDE_TEN)));
    }

    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
        // Six ticks gives the server time to apply the change and sync the menu before the box is
        // overwritten.
        pendingRefresh = 6;
    }

    private void submit() {
        long rate = CreativeGeneratorMenu.parseRate(rateBox.getValue());
        // A negative parse result means the text was rejected, so nothing is sent.
        if (rate < 0) {
            invalid = true;
            return;
        }
        PacketDistributor.sendToServer(new CreativeGeneratorPacket(menu.containerId, rate));
        pendingRefresh = 6;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The decrement runs only while the countdown is positive, so the box is reloaded once, on
        // the tick it reaches zero, and not at all if the player is typing then.
        if (pendingRefresh > 0 && --pendingRefresh == 0 && !rateBox.isFocused()) {
            rateBox.setValue(Long.toString(menu.rate()));
        }
        switchButton.setMessage(Component.translatable(menu.enabled()
                ? "gui.mio_icif.creative_generator.on"
                : "gui.mio_icif.creative_generator.off"));
        switchButton.selected(false);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (rateBox.isFocused()) {
            // GLFW codes for Enter and keypad Enter submit the rate; Escape falls through so the
            // screen can still close.
            if (key == 257 || key == 335) {
                submit();
                return true;
            }
            if (key == 256) return super.keyPressed(key, scan, mods);
            if (rateBox.keyPressed(key, scan, mods)) return true;
            // Every other key is consumed while the box is focused, even one the box ignores, so
            // it never reaches the container screen's own shortcuts.
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        SiGuiTheme.panel(g, x, y, W, H);
        SiGuiTheme.well(g, x + 8, y + 18, 180, 32);
        // One colour once something has been sent, another while enabled at a nonzero rate with
        // nothing sent yet, and a third when disabled or at rate zero.
        int led = menu.enabled() && menu.rate() != 0
                ? (menu.lastSent() > 0 ? 0xFF3C9A52 : 0xFFD2902A)
                : 0xFF9AA0A6;
        SiGuiTheme.led(g, x + W - 16, y + 22, led);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        mio_icif_screen.drawFitted(g, font, title, 8, 6, 180, GuiInk.DARK, false);
        mio_icif_screen.drawFitted(g, font, Component.translatable(
                "gui.mio_icif.creative_generator.output", format(menu.rate())),
                12, 22, 162, 0xFF2A2E33, false);
        mio_icif_screen.drawFitted(g, font, Component.translatable(
                "gui.mio_icif.creative_generator.sent", format(menu.lastSent())),
                12, 32, 172, 0xFF2A2E33, false);
        Component hint = Component.translatable(invalid
                ? "gui.mio_icif.creative_generator.invalid"
                : "gui.mio_icif.creative_generator.hint");
        mio_icif_screen.drawFitted(g, font, hint, 12, 41, 172,
                invalid ? 0xFFC8423C : 0xFF80868D, false);
        mio_icif_screen.drawFitted(g, font, Component.translatable(
                "gui.mio_icif.creative_generator.no_limits"), 100, 111, 88,
                GuiInk.DARK, false);
    }
}
