// Stand-in for Minecraft's PlayerModelPart: the skin's overlay parts a player may hide (the sleeves are kept).
package net.minecraft.world.entity.player;

public enum PlayerModelPart { LEFT_SLEEVE, RIGHT_SLEEVE }
