// Stand-in for NeoForge's SoundAction: a named action a fluid type has a sound for.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {
    public static SoundAction get(String name) { return new SoundAction(name); }
}
