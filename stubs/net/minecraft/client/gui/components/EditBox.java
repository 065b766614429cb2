// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Appends at the end; Minecraft inserts at the cursor, which this stub lacks.
        if (!isActive() || !isFocused() || c < ' ' || value.length() >= maxLength) return false;
        setValue(value + c);
        return true;
    }

    /** Backspace (259) deletes the last character. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isActive() || !isFocused()) return false;
        // Only backspace is handled here; Minecraft also handles cursor movement, delete and
        // clipboard keys.
        if (key == 259 && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { setFocused(true); }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
    }
}
