// Stand-in for Minecraft's DoubleBlockHalf: a two-block-tall block's half.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
