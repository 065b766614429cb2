/*
 * Plays jetpack thruster sound for the local player and for nearby players on each client tick.
 * Thrust states come from two places: remote states stored through remoteState, and the local
 * player's current thrust packed with JetpackThrustSync. Each tick, a Track per entity id gets its
 * lastThrust stamped. A second pass fades out tracks that were not stamped. Each Track owns one
 * looping ThrusterLoop voice and records when it was last cued and last went silent. Those times
 * gate the IGNITE and SHUTDOWN one-shots. Level unload or having no level or player stops every
 * voice and clears both maps.
 */
package com.beldaria.singularity_iteration.common.client.flight;

import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.flight.JetpackThrustSync;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Jetpack audio: a steady looping thruster voice plus IGNITE /
 * SHUTDOWN cues, driven off the local thrust and the remote thrust
 * states so remote players hum too and the sound fades when they stop.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class JetpackSoundClient {
    /**
     * Hearing radius in blocks; the tick compares squared distance against RANGE * RANGE, which is
     * 2304.
     */
    public static final double RANGE = 48.0;
    /**
     * Ticks a voice keeps playing at idle after thrust stops before it fades. A gap shorter than
     * this resumes the same loop without a new ignite.
     */
    public static final int HOLD_TICKS = 8;
    /**
     * An IGNITE cue plays only if the voice has been silent for more than this many ticks. For
     * example, thrust that stops at tick 100 and restarts at 115 gets no ignite.
     */
    public static final int REIGNITE_TICKS = 20;
    /**
     * Minimum flight length, counted from flightStart, before a SHUTDOWN cue is allowed.
     */
    public static final int MIN_CUE_TICKS = 10;
    /**
     * Minimum spacing between any two cues on the same track, whether ignite or shutdown.
     */
    public static final int CUE_GAP_TICKS = 16;

    /**
     * Per-profile loop sound, base volume and base pitch; instances are compared by identity in
     * the tick to detect a profile change.
     */
    record Profile(Supplier<SoundEvent> loop, float volume, float pitch) {}

    /**
     * Profile names are looked up from the state's upper bits; unknown names fall back to
     * "electric".
     */
    private static final Map<String, Profile> PROFILES = Map.of(
            "electric", new Profile(mio_icif_sounds.JETPACK_ELECTRIC_LOOP::get, 0.36F, 1.0F),
            "advanced", new Profile(mio_icif_sounds.JETPACK_ADVANCED_LOOP::get, 0.44F, 0.95F),
            "ionic", new Profile(mio_icif_sounds.JETPACK_IONIC_LOOP::get, 0.40F, 0.85F));

    /**
     * A fading loop loses profile.volume / FADE_TICKS per tick, so it goes from full profile
     * volume to silence in at most 10 ticks.
     */
    static final int FADE_TICKS = 10;

    /**
     * Entity id to last received non-zero thrust state; holding 0 is represented by absence.
     */
    private static final Map<Integer, Integer> REMOTE = new HashMap<>();
    /**
     * Entity id to audio track; entries outlive the loop itself and are dropped once stopped and
     * idle for long enough.
     */
    private static final Map<Integer, Track> TRACKS = new HashMap<>();

    /**
     * The timestamps start at Long.MIN_VALUE / 2, so that now minus them is hugely positive
     * without overflowing, which makes the first ignite pass the gap checks.
     */
    private static final class Track {
        ThrusterLoop loop;
        long lastThrust = Long.MIN_VALUE / 2;
        long flightStart;
        long lastCue = Long.MIN_VALUE / 2;
        long silentSince = Long.MIN_VALUE / 2;
    }

    private JetpackSoundClient() {
    }

    /**
     * Stores a received state; 0 means thrust stopped and removes the entry so the next tick fades
     * that voice.
     */
    public static void remoteState(int entityId, int state) {
        if (state == 0) {
            REMOTE.remove(entityId);
        } else {
            REMOTE.put(entityId, state);
        }
    }

    /** The last thrust state received for the player, 0 when none is running. */
    public static int remoteState(int entityId) {
        return REMOTE.getOrDefault(entityId, 0);
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level or player, all voices are torn down so nothing lingers across menus.
        if (level == null || mc.player == null) {
            stopAll();
            return;
        }
        // While paused nothing is stamped or faded, so voices keep their current state.
        if (mc.isPaused()) {
            return;
        }
        long now = level.getGameTime();

        // The local player's remote entry is replaced by the locally computed state, so the local
        // sound never lags behind the network.
        Map<Integer, Integer> wanted = new HashMap<>(REMOTE);
        wanted.remove(mc.player.getId());
        int local = JetpackThrustSync.pack(JetpackFlightController.lastThrust(mc.player), now);
        if (local != 0) {
            wanted.put(mc.player.getId(), local);
        }

        for (var e : wanted.entrySet()) {
            var entity = level.getEntity(e.getKey());
            // Out-of-range or non-player entries get no stamp this tick, so the second pass fades
            // them.
            if (!(entity instanceof Player) || !entity.isAlive()
                    || entity.distanceToSqr(mc.player) > RANGE * RANGE) {
                continue;
            }
            int state = e.getValue();
            Profile profile = PROFILES.getOrDefault(
                    JetpackThrustSync.profile(state >> 4), PROFILES.get("electric"));
            // The low 4 bits carry a coarse throttle level: 1 gives 0.35, 2 gives 0.6, any other
            // value gives full throttle.
            float throttle = switch (state & 0xF) {
                case 1 -> 0.35F;
                case 2 -> 0.6F;
                default -> 1.0F;
            };
            if (entity == mc.player) {
                // Local gets the exact curve value instead of the crude
                // three-level quantization — the point is that pushing
                // higher audibly means pushing harder.
                JetpackFlightController.Thrust thrust = JetpackFlightController.lastThrust(mc.player);
                if (thrust != null) {
                    throttle = thrust.throttle();
                }
            }

            Track track = TRACKS.computeIfAbsent(e.getKey(), k -> new Track());
            boolean wasSilent = track.loop == null || track.loop.isStopped();
            // A profile change while playing fades the old voice and treats the track as silent,
            // so a new loop with the new sound starts this tick.
            if (track.loop != null && !track.loop.isStopped()
                    && track.loop.profile != profile) {
                track.loop.fadeOut();
                track.loop = null;
                wasSilent = true;
            }
            if (wasSilent) {
                if (now - track.silentSince > REIGNITE_TICKS && now - track.lastCue >= CUE_GAP_TICKS) {
                    cue(mc, entity, mio_icif_sounds.JETPACK_IGNITE.get(), profile, 0.7F);
                    track.lastCue = now;
                }
                // A fresh loop starts at volume 0.01 and lower pitch, then ramps up inside its own
                // tick.
                track.loop = new ThrusterLoop(profile, entity, entity == mc.player);
                track.flightStart = now;
                mc.getSoundManager().play(track.loop);
            } else {
                // A still-playing loop, even one already fading or idling, is pulled back to full
                // voice.
                track.loop.resume();
            }
            track.loop.throttle = throttle;
            // Stamping lastThrust with now is what marks this track as thrusting for the pass
            // below.
            track.lastThrust = now;
        }

        var it = TRACKS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Track track = e.getValue();
            var entity = level.getEntity(e.getKey());
            boolean gone = entity == null || !entity.isAlive()
                    || entity.distanceToSqr(mc.player) > RANGE * RANGE;
            // Only tracks not stamped this tick, or whose entity is gone, are considered for
            // fading.
            if (track.lastThrust != now || gone) {
                ThrusterLoop loop = track.loop;
                if (loop != null && !loop.isStopped() && !loop.fading
                        && (gone || now - track.lastThrust >= HOLD_TICKS)) {
                    loop.fadeOut();
                    track.silentSince = now;
                    // Gone entities get no shutdown cue, since entity may be null here.
                    if (!gone && now - track.flightStart >= MIN_CUE_TICKS
                            && now - track.lastCue >= CUE_GAP_TICKS) {
                        cue(mc, entity, mio_icif_sounds.JETPACK_SHUTDOWN.get(), loop.profile, 0.6F);
                        track.lastCue = now;
                    }
                } else if (loop != null && !loop.fading && !loop.isStopped()) {
                    // Thrust stopped this tick but the hold window is not
                    // over yet: drop to idle instead of humming at flight
                    // volume for HOLD_TICKS.
                    loop.idle();
                }
                // The Track is kept until its loop has stopped and more than 200 ticks have passed
                // since its last thrust, so the cue and silence timestamps survive short pauses.
                if ((loop == null || loop.isStopped()) && now - track.lastThrust > 200) {
                    it.remove();
                }
            }
        }
    }

    @SubscribeEvent
    static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide()) {
            stopAll();
        }
    }

    /**
     * Plays a one-shot cue scaled by the config volume and the profile's volume relative to 0.4.
     * For example, IGNITE at 0.7 on the advanced profile at full slider gives 0.7 × 0.44 / 0.4 =
     * 0.77.
     */
    private static void cue(Minecraft mc, net.minecraft.world.entity.Entity entity,
            SoundEvent sound, Profile profile, float volume) {
        if (!FcsClientConfig.jetpackCues()) {
            return;
        }
        // The cues follow the same volume slider as the loops.
        float scale = FcsClientConfig.jetpackVolume();
        if (scale <= 0.0F) {
            return;
        }
        float v = volume * scale * profile.volume / 0.4F;
        if (entity == mc.player) {
            // Global + attenuation NONE: the cues must come from the
            // speakers, exactly like the loop.
            mc.getSoundManager().play(new SimpleSoundInstance(sound.getLocation(),
                    net.minecraft.sounds.SoundSource.PLAYERS, v, profile.pitch,
                    RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        } else {
            // Other players' cues are positioned at their body height, 0.8 above their feet,
            // matching where their loop sits.
            mc.getSoundManager().play(new SimpleSoundInstance(sound,
                    net.minecraft.sounds.SoundSource.PLAYERS, v, profile.pitch,
                    RandomSource.create(), entity.getX(), entity.getY() + 0.8, entity.getZ()));
        }
    }

    /**
     * Loops are only flagged to fade; they stop themselves in their own tick once quiet, after the
     * maps are already cleared.
     */
    private static void stopAll() {
        TRACKS.values().forEach(t -> {
            if (t.loop != null) {
                t.loop.fadeOut();
            }
        });
        TRACKS.clear();
        REMOTE.clear();
    }

    /** A thruster voice that follows its wearer and fades instead of
        popping off when thrust ends. */
    static final class ThrusterLoop extends AbstractTickableSoundInstance {
        /**
         * Profile this voice was built from; the client tick compares it by identity to detect a
         * switch.
         */
        final Profile profile;
        private final net.minecraft.world.entity.Entity entity;
        /**
         * True for the local player's own voice, which plays relative to the listener with no
         * attenuation instead of following a world position.
         */
        private final boolean own;
        /**
         * Set by the client tick every tick the wearer thrusts, in the range 0..1.
         */
        float throttle = 0.6F;
        boolean fading;
        private boolean idle;

        ThrusterLoop(Profile profile, net.minecraft.world.entity.Entity entity, boolean own) {
            super(profile.loop.get(), net.minecraft.sounds.SoundSource.PLAYERS,
                    RandomSource.create(entity.getId()));
            this.profile = profile;
            this.entity = entity;
            this.own = own;
            this.looping = true;
            this.delay = 0;
            // Starts almost silent; canStartSilent lets the sound manager accept it at this
            // volume.
            this.volume = 0.01F;
            this.pitch = profile.pitch * 0.85F;
            if (own) {
                this.relative = true;
                this.attenuation = Attenuation.NONE;
                this.x = 0.0;
                this.y = 0.0;
                this.z = 0.0;
            } else {
                this.attenuation = Attenuation.LINEAR;
                follow();
            }
        }

        void fadeOut() {
            fading = true;
        }

        void resume() {
            fading = false;
            idle = false;
        }

        /**
         * Holds for a single tick only, because tick() clears the flag each time.
         */
        void idle() {
            idle = true;
        }

        private void follow() {
            this.x = entity.getX();
            this.y = entity.getY() + 0.8;
            this.z = entity.getZ();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            // Stops immediately if the wearer entity has been removed, rather than fading at a
            // stale position.
            if (entity.isRemoved()) {
                stop();
                return;
            }
            if (!own) {
                follow();
            }
            float option = FcsClientConfig.jetpackVolume();
            // 0.45..1.0 of the profile volume as throttle goes 0..1,
            // dropping to an idle purr (×0.55) while idle is flagged.
            float targetVolume = fading ? 0.0F
                    : profile.volume * (0.45F + 0.55F * throttle) * option * (idle ? 0.55F : 1.0F);
            // Target pitch rises with throttle; electric at throttle 0.6 targets 1.0 × (0.85 +
            // 0.18) = 1.03.
            float targetPitch = profile.pitch * (0.85F + 0.3F * throttle);
            // Fading is a linear ramp down; otherwise volume eases 15% of the way toward its
            // target each tick.
            volume = fading ? Math.max(0.0F, volume - profile.volume / (float) FADE_TICKS)
                    : Mth.lerp(0.15F, volume, targetVolume);
            if (!fading) {
                // Pitch moves at most 0.015 per tick toward its target, so throttle jumps glide
                // instead of stepping.
                pitch += Mth.clamp(targetPitch - pitch, -0.015F, 0.015F);
            }
            // One tick of grace: re-assert idle only while the source
            // keeps saying so.
            idle = false;
            // Stops at or below 0.01, the same level a new loop starts from.
            if (fading && volume <= 0.01F) {
                stop();
            }
        }
    }
}
