// Stand-in for SlashBlade's InputCommand: the inputs its combos key off.
package mods.flammpfeil.slashblade.util;

public enum InputCommand { FORWARD, BACK, LEFT, RIGHT, SNEAK, L_CLICK, R_CLICK, SPRINT, JUMP }
