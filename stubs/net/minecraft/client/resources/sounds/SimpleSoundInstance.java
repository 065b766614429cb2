// Stand-in for Minecraft's SimpleSoundInstance: a sound with fixed volume and pitch, at a place or at the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * forUI puts the sound on SoundSource.BLOCKS here, unlike Minecraft, where a UI sound plays on
 * SoundSource.MASTER.
 */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this(sound, SoundSource.BLOCKS, volume, pitch, RandomSource.create(), 0, 0, 0);
        this.attenuation = Attenuation.NONE;
        this.relative = true;
    }

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        super(sound, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
                               boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative) {
        this(SoundEvent.createVariableRangeEvent(location), source, volume, pitch, random, x, y, z);
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
