// Stand-in for Minecraft's SoundManager: plays nothing, but keeps the sounds it was asked to play and ticks the tickable ones until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> ticking = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance tickable) ticking.add(tickable);
    }

    public List<SoundInstance> played() { return List.copyOf(played); }

    public void tick() {
        for (AbstractTickableSoundInstance sound : List.copyOf(ticking)) {
            if (!sound.isStopped()) sound.tick();
            if (sound.isStopped()) ticking.remove(sound);
        }
    }
}
