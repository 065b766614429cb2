// Stand-in for Minecraft's DimensionType: the rules of a dimension the project reads.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean ultraWarm) {
    public static final DimensionType OVERWORLD = new DimensionType(false);
}
