// Stand-in for Minecraft's MutableComponent: text that can be appended to.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    public MutableComponent append(String more) { text.append(more); return this; }
    public MutableComponent append(Component more) { return append(more.getString()); }
    /** Style is not kept: the text stays as it is. */
    public MutableComponent withStyle(net.minecraft.ChatFormatting... formats) { return this; }
    @Override public String getString() { return text.toString(); }
    @Override public String toString() { return getString(); }
}
