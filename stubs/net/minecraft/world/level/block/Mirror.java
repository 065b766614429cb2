// Stand-in for Minecraft's Mirror: no mirror, mirrored along Z (left-right) or along X (front-back).
package net.minecraft.world.level.block;

public enum Mirror { NONE, LEFT_RIGHT, FRONT_BACK }
