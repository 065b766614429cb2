// Stand-in for Minecraft's FormattedText: a piece of (styled) text.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
