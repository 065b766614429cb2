// Stand-in for Minecraft's SimpleSoundInstance: a sound with fixed volume and pitch (UI sounds).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent getSound, float getVolume, float getPitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
