// Stand-in for Minecraft's AbstractSoundInstance: a sound's event, channel, volume, pitch, place and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Volume and pitch come back as set, unlike Minecraft, which multiplies them by the resolved
 * sound's sampled values.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    @Override public SoundEvent getSound() { return sound; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
