// Stand-in for Minecraft's Font: measures text at 6 px a character, line height 9, and wraps it at spaces.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }

    /** The text wrapped into lines of at most {@code width} pixels, breaking at spaces (a longer word is cut). */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int width) {
        int perLine = Math.max(1, width / 6);
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
            while (line.length() > perLine) {
                String cut = line.substring(0, perLine);
                lines.add(() -> cut);
                line.delete(0, perLine);
            }
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }

    public net.minecraft.client.StringSplitter getSplitter() { return new net.minecraft.client.StringSplitter(this); }

    /** The longest start of {@code text} that fits in {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / 6)));
    }
}
