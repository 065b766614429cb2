// Stand-in for Minecraft's SpriteSet: the frames of a particle's sprite, picked by age (frames are counted, not drawn).
package net.minecraft.client.particle;

@FunctionalInterface
public interface SpriteSet {
    /** The frame for this point of the particle's life. */
    int get(int age, int lifetime);
}
