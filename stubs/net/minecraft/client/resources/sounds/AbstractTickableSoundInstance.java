// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound the sound manager ticks each client tick until it stops itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    public boolean isStopped() { return stopped; }

    /**
     * This stub leaves looping set, unlike Minecraft, which also clears it on stop.
     */
    protected final void stop() { stopped = true; }

    public boolean canStartSilent() { return false; }

    public abstract void tick();
}
