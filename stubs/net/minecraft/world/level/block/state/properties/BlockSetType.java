// Stand-in for Minecraft's BlockSetType: the kind of a set of doors, trapdoors and buttons.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
}
