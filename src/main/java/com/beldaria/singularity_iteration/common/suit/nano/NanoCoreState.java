/*
 * Holds one suit's mutable nano core state, but CODEC persists only five fields: reserve, heat,
 * the overheated flag and the two bound unit ids. Cooldowns, effect timers, movement tracking and
 * sync bookkeeping are not encoded and start from their initial values after every decode.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

/** Per-suit nano state: reserve, heat, cooldowns and the bound active units. */
public final class NanoCoreState
{
    /** Burst reserve, 0..100. */
    public float reserve = 100F;
    /** Heat from bursting, never below 0. */
    public float heat;
    public boolean overheated;
    /** Ids of the active units bound to the primary and secondary slot. */
    public String primary = "";
    public String secondary = "";

    /**
     * Remaining cooldown per unit id; it is not encoded, so it is empty after a decode.
     */
    public final Map<String, Integer> cooldown = new HashMap<>();
    public int camoTicks;
    public long lockJamUntil;
    public long guidanceJamUntil;
    public int dashTicks;
    int hfLevel;
    boolean modifiersOn;
    public int meshTicks;
    public int meshMax;
    public int reconTicks;
    public int reconMax;
    public long lastHit;
    public long landedAt = -100;
    double walked;
    double lastX = Double.NaN;
    double lastZ;
    public int generatedLastSecond;
    int generatedThisSecond;
    float sentReserve = -1F;
    float sentHeat = -1F;
    int sentHash;
    int syncTimer;
    boolean sentOffline;

    public static final Codec<NanoCoreState> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.FLOAT.optionalFieldOf("reserve", 100F).forGetter(s -> s.reserve),
        Codec.FLOAT.optionalFieldOf("heat", 0F).forGetter(s -> s.heat),
        Codec.BOOL.optionalFieldOf("overheated", false).forGetter(s -> s.overheated),
        Codec.STRING.optionalFieldOf("primary", "").forGetter(s -> s.primary),
        Codec.STRING.optionalFieldOf("secondary", "").forGetter(s -> s.secondary)
    ).apply(i, (reserve, heat, overheated, primary, secondary) -> {
        NanoCoreState s = new NanoCoreState();
        // Saved values are clamped on load, so a stored reserve of 130 loads as 100 and one of -5
        // loads as 0; heat is only clamped at 0.
        s.reserve = Math.max(0F, Math.min(100F, reserve));
        s.heat = Math.max(0F, heat);
        s.overheated = overheated;
        s.primary = primary;
        s.secondary = secondary;
        return s;
    }));

    /** Resets the last sent hash so the state counts as changed. */
    public void dirty() { this.sentHash = 0; }

    /**
     * A unit with no entry reads as a cooldown of 0.
     */
    public int cooldown(String unit) { Integer c = cooldown.get(unit); return c == null ? 0 : c; }

    public boolean camoActive() { return camoTicks > 0; }
}
