// Stand-in for Minecraft's ChatFormatting: text colours a component can carry.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, AQUA, RED, GOLD, BOLD
}
