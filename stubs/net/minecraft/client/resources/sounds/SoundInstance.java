// Stand-in for Minecraft's SoundInstance: a sound to play, with its event, volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSound();

    float getVolume();

    float getPitch();
}
