// Stand-in for Minecraft's SoundType: names a block's sound set and its place sound, volume and pitch (no sound is played).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType STONE = new SoundType("stone");

    private final SoundEvent placeSound;

    private SoundType(String name) { placeSound = new SoundEvent(ResourceLocation.withDefaultNamespace("block." + name + ".place")); }

    public SoundEvent getPlaceSound() { return placeSound; }
    public float getVolume() { return 1.0f; }
    /**
     * Always 1 here; Minecraft's METAL has pitch 1.5.
     */
    public float getPitch() { return 1.0f; }
}
