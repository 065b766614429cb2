// Stand-in for Minecraft's SoundInstance: a sound to play, with its event, volume, pitch and how it fades with distance.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    SoundEvent getSound();

    float getVolume();

    float getPitch();
}
