// Stand-in for Minecraft's UseAnim: the pose a held item is used in.
package net.minecraft.world.item;

/**
 * Minecraft also has EAT, BOW, SPEAR and more poses.
 */
public enum UseAnim { NONE, BLOCK }
