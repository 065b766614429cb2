// Stand-in for Minecraft's ChatFormatting: text colours and styles a component can carry.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, AQUA, GREEN, RED, YELLOW, GOLD, WHITE
}
