// Stand-in for Minecraft's Font: measures text at 6 px a character, line height 9.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }

    /** The longest start of {@code text} that fits in {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / 6)));
    }
}
