// Stand-in for Minecraft's FormattedCharSequence: one line of text as a font split it.
package net.minecraft.util;

/**
 * Minecraft's interface offers accept with a character sink; text() exists only in this stub.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();
}
