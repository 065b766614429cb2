// Stand-in for Minecraft's Structure: a kind of generated structure (the stand-in generates none; its starts are placed into chunks).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
