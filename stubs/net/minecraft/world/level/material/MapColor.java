// Stand-in for Minecraft's MapColor: names a block's map colour.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor();
    public static final MapColor STONE = new MapColor();
    public static final MapColor WOOD = new MapColor();
    public static final MapColor NONE = new MapColor();
    public static final MapColor COLOR_BROWN = new MapColor();
    public static final MapColor COLOR_YELLOW = new MapColor();
}
