// Stand-in for Minecraft's StringSplitter: wraps text into lines of a width, as its Font measures.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) { this.font = font; }

    public List<FormattedText> splitLines(String text, int width, Style style) {
        return font.split(Component.literal(text), width).stream().map(s -> (FormattedText) s::text).toList();
    }
}
