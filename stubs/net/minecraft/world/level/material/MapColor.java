// Stand-in for Minecraft's MapColor: names a block's map colour and keeps its RGB (NONE: 0, no colour).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor COLOR_YELLOW = new MapColor(0xE5E533);

    public final int col;

    private MapColor(int col) { this.col = col; }
}
