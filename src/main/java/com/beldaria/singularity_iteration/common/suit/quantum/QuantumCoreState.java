package com.beldaria.singularity_iteration.common.suit.quantum;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.world.phys.Vec3;

/**
 * Player-carried Quantum Set state. The coherence pool persists; every ability
 * timer is transient (the {@link #CODEC} only round-trips coherence).
 */
public final class QuantumCoreState {
    /** Continuous coherence points, 0 .. max (max may grow via capacitor). */
    public float coherence = QuantumCore.BASE_MAX;
    /** >0 = decoherent (penalty window after the pool runs dry). */
    public int decoherentTicks;
    /**
     * Full length of the current decoherence window, kept so progress can be shown.
     */
    public int decoherentMax;
    /** Game-time of the last action, for the idle-regen delay. */
    public long lastAction = -1000L;

    // ---- ability timers -----------------------------------------------------
    /** >0 = phased. */
    public int phaseTicks;
    public int phaseMax;
    /** Tier the current phase was started at. */
    public int phaseTier;
    /** Remaining blink charges; -1 = not yet banked since the kit was worn. */
    public int blinkCharges = -1;
    /** Recharge cooldown for the next blink charge; >0 = not ready. */
    public int blinkRecharge;
    /** >0 = fall distance is reset each tick after a Blink. */
    public int blinkSafeTicks;
    /** Retardation Field active. */
    public boolean fieldOn;
    public int fieldTicks;
    /** mobId -> no-AI-was-set-before, to undo only our own freeze on release. */
    final Int2BooleanOpenHashMap frozen = new Int2BooleanOpenHashMap();
    /** >0 = Dilation active in the area. */
    public int dilationTicks;
    public int dilationMax;
    /** ids of entities currently held in the slow modifiers (cleared on end). */
    final IntOpenHashSet slowed = new IntOpenHashSet();
    /** Projectile id -> captured base speed (restored when it leaves the area). */
    final Int2DoubleOpenHashMap projectileSpeed = new Int2DoubleOpenHashMap();
    /** true while server time was actually being slowed by Dilation. */
    boolean realSlow;
    /**
     * Tick rate to return to after real slow motion; defaults to the normal 20.
     */
    float savedTickRate = 20f;
    /** Key of the running add-on effect, else "". */
    public String addonKey = "";

    /** id -> velocity captured at the moment the field froze it. */
    final Int2ObjectOpenHashMap<Vec3> frozenVelocity = new Int2ObjectOpenHashMap<>();

    // ---- ceiling extras -----------------------------------------------------
    /** Game-time of the last Blink. */
    public long lastBlink = -1000L;
    /** Damage absorbed during the current Phase. */
    public float phaseAbsorbed;
    /** Resonance tally. */
    public float resonance;
    /** Decoy position, null when off. */
    public Vec3 decoy;
    /** Decoy lifetime; >0 = decoy active. */
    public int decoyTicks;
    /** Entities baited away by the decoy. */
    final IntOpenHashSet decoyed = new IntOpenHashSet();
    /** Datalink mark on a visible entity id, -1 when none. */
    public int markedTarget = -1;

    // ---- delta-sync tracking ------------------------------------------------
    float sentCoherence = -1f;
    /**
     * Hash of the last sent state; zero means a send is forced on the next sync tick.
     */
    int sentHash;
    int syncTimer;
    boolean sentOffline;

    /** A sustained effect is running; regeneration is suppressed meanwhile. */
    public boolean sustaining() {
        return fieldOn || !addonKey.isEmpty();
    }

    /** True while mid-Phase. */
    public boolean phased() {
        return phaseTicks > 0;
    }

    /**
     * True when no timer runs and no entity is still held by any effect, so skipping the tick
     * leaves nothing to clean up.
     */
    boolean idle() {
        return !fieldOn && phaseTicks <= 0 && dilationTicks <= 0
                && decoherentTicks <= 0 && addonKey.isEmpty() && blinkSafeTicks <= 0 && frozen.isEmpty()
                && slowed.isEmpty() && projectileSpeed.isEmpty() && !realSlow
                && decoyTicks <= 0 && decoyed.isEmpty();
    }

    public static final Codec<QuantumCoreState> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.FLOAT.optionalFieldOf("coherence", QuantumCore.BASE_MAX)
                            .forGetter(s -> s.coherence)
            ).apply(instance, coherence -> {
                QuantumCoreState state = new QuantumCoreState();
                // Saved values are clamped to 0 .. 1000; tick lowers anything above the live
                // ceiling on the first worn tick.
                state.coherence = Math.max(0f, Math.min(1000f, coherence));
                return state;
            }));
}
