// Stand-in for Minecraft's Style: text styling (the stand-in keeps none).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
