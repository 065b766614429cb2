// Stand-in for Minecraft's SoundType: names a block's sound set (no sound is played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType STONE = new SoundType();
}
