/*
 * Runs the server-side effects of the quantum synergy pairs, mostly by changing the per-player
 * QuantumCoreState. Resonance builds up from deflected damage until a burst spends it. A decoy
 * takes the mobs that were targeting the player and, while its timer runs, steers them to a point.
 * The phase counter bank fills from damage absorbed in phase. DataLink takes the player's aimed
 * target every 5 ticks and sends the enemies seen by wingmen every 10 ticks. tickDecoy uses up one
 * timer tick per call, and tickDatalink keys its work off player.tickCount, so both depend on how
 * often they are called.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.armory.WingmanCommands;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Synergie par modułów kwantowych: wybuch rezonansu, wabik, kontra fazowa, DataLink floty
 * oraz powiadomienia o kombosach.
 */
public final class QuantumSynergies {

    private QuantumSynergies() {}

    // --- kody kombosów -------------------------------------------------------------------

    public static final int COMBO_TUNNEL = 0;
    /**
     * combo() sends the code as the first float of FX_COMBO and raises the sound pitch by 0.08 per
     * code, so COMBO_STATIC_BARRAGE plays at 1.16.
     */
    public static final int COMBO_FROZEN_VOLLEY = 1;
    public static final int COMBO_STATIC_BARRAGE = 2;

    // --- zasięgi synergii ----------------------------------------------------------------

    /** Zasięg przejmowania mobów przez wabika. */
    static final double DECOY_RANGE = 24.0;
    /** Zasięg żywego namieru DataLinka wokół każdego skrzydła. */
    static final double DATALINK_RANGE = 24.0;
    /** Zasięg namierzania celu wzrokiem. */
    static final double MARK_RANGE = 64.0;

    // --- rezonans --------------------------------------------------------------------------

    /**
     * Odparcie {@code stopped} obrażeń dokłada rezonans
     * {@code stopped × share} (do 100); po przekroczeniu progu — wybuch rezonansu.
     */
    public static void deflected(ServerPlayer player, float stopped) {
        // Zero or negative stopped damage adds nothing and cannot trigger a burst.
        if (stopped <= 0 || !QuantumLinks.active(player, QuantumSynergy.RESONANT_DEFLECTION)) return;
        QuantumCoreState s = QuantumCore.state(player);
        // Resonance is capped at 100; for example, 10 stopped damage with share 0.5 adds 5.
        s.resonance = Math.min(100f, s.resonance + stopped
                * (float) QuantumConfig.resonanceShare());
        // burst() spends all stored resonance, so the next burst needs the threshold reached again
        // from zero.
        if (s.resonance >= QuantumConfig.resonanceThreshold()) burst(player, s);
    }

    /** Wybuch rezonansu: rani i odpycha cele w promieniu, zeruje zgromadzony rezonans. */
    static void burst(ServerPlayer player, QuantumCoreState s) {
        // Damage equals the stored resonance, so it must be read before the reset; a burst at 100
        // deals 100 to each target.
        float damage = s.resonance;
        s.resonance = 0f;
        var level = player.serverLevel();
        double r = QuantumConfig.resonanceRadius();
        // The sphere test and the effect use a center raised 0.3 above the player's feet.
        var c = player.position().add(0.0, 0.3, 0.0);
        var hit = new IntArrayList();
        // The box, inflated by r, is a coarse prefilter; the predicate trims it to a true sphere
        // of radius r around c.
        for (var e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(r),
                e -> e.distanceToSqr(c) <= r * r)) {
            // QuantumActions.affects, given the config flag for players, decides who is hit.
            if (!QuantumActions.affects(e, player, QuantumConfig.synergyVsPlayers())) continue;
            e.hurt(player.damageSources().playerAttack(player), damage);
            var away = e.position().subtract(player.position());
            // knockback pushes opposite to the x/z it is given, so passing the negated offset
            // drives each target away from the player.
            e.knockback(0.8, -away.x, -away.z);
            // Only the first 48 ids go into the effect packet; every target past that still takes
            // damage and knockback.
            if (hit.size() < 48) hit.add(e.getId());
        }
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(),
                QuantumPackets.FX_RESONANCE,
                (float) c.x, (float) c.y, (float) c.z, (float) r, damage, 0f,
                hit.toIntArray(), new float[0]), 96);
        level.playSound(null, c.x, c.y, c.z,
                mio_icif_sounds.RESONANCE_BURST.get(),
                SoundSource.PLAYERS, 1f, 1f);
    }

    // --- wabik -----------------------------------------------------------------------------

    /**
     * Wabik w miejscu {@code at}: wrogie moby celujące w gracza tracą cel i idą do wabika.
     * Nowy wabik zwalnia poprzedni.
     */
    static void decoy(ServerPlayer player, QuantumCoreState s, Vec3 at) {
        if (!QuantumLinks.active(player, QuantumSynergy.AFTERIMAGE_DECOY)) return;
        // Releasing first clears the old captured set and broadcasts its end effect before the new
        // decoy replaces it.
        releaseDecoy(player, s);
        s.decoy = at;
        s.decoyTicks = QuantumConfig.decoyTicks();
        // Only Enemy mobs whose current target is this player are captured, searched in a 24-block
        // box rather than a sphere.
        for (var mob : player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(DECOY_RANGE),
                m -> m.getTarget() == player && m instanceof Enemy)) {
            // Ids are stored so that tickDecoy can keep steering these mobs after their target is
            // cleared.
            mob.setTarget(null);
            s.decoyed.add(mob.getId());
        }
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(),
                QuantumPackets.FX_DECOY, (float) at.x, (float) at.y, (float) at.z,
                s.decoyTicks, 0f, 0f, s.decoyed.toIntArray(), new float[0]), 128);
    }

    /** Utrzymanie wabika — co 10 ticków kieruje przejęte moby do niego. */
    static void tickDecoy(ServerPlayer player, QuantumCoreState s) {
        // A zero timer with ids left over still triggers one release, so the end effect is sent
        // and the set is emptied.
        if (s.decoyTicks <= 0) {
            if (!s.decoyed.isEmpty()) releaseDecoy(player, s); // pozostałości po wygasłym wabiku
            return;
        }
        // Pre-decrement: a timer of 1 releases on this call, so the decoy never steers on its last
        // tick.
        if (--s.decoyTicks <= 0) {
            releaseDecoy(player, s);
            return;
        }
        // Steering happens when the remaining ticks are a multiple of 10; from 100 ticks that
        // means at 90, 80 and so on.
        if (s.decoyTicks % 10 != 0 || s.decoy == null) return;
        var level = player.serverLevel();
        for (int id : s.decoyed) {
            // Ids of unloaded or dead mobs are skipped but stay in the set until release.
            if (!(level.getEntity(id) instanceof Mob mob) || !mob.isAlive()) continue;
            // Mobs that picked the player again are stripped of that target before being sent to
            // the decoy at speed 1.1.
            if (mob.getTarget() == player) mob.setTarget(null);
            mob.getNavigation().moveTo(s.decoy.x, s.decoy.y, s.decoy.z, 1.1);
        }
    }

    static void releaseDecoy(ServerPlayer player, QuantumCoreState s) {
        // Whether a decoy was active is captured before the reset, so repeated calls broadcast
        // FX_DECOY_END only once.
        boolean was = s.decoyTicks > 0 || !s.decoyed.isEmpty();
        s.decoyTicks = 0;
        s.decoyed.clear();
        s.decoy = null;
        if (was) NanoPackets.broadcast(player,
                NanoPackets.Fx.simple(player, QuantumPackets.FX_DECOY_END, 0, 0, 0), 128);
    }

    /** Czy mob jest przejęty przez aktywnego wabika tego gracza. */
    public static boolean drawnByDecoy(Mob mob, ServerPlayer target) {
        // getExistingDataOrNull does not create the attachment, so a player with no core state
        // yields false.
        var s = target.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
        // The timer must still be running, so ids left over from an expired decoy do not count.
        return s != null && s.decoyTicks > 0 && s.decoyed.contains(mob.getId());
    }

    // --- phasecounter ----------------------------------------------------------------------

    /** Obrażenia pochłonięte w fazie ładują bank kontry (do limitu z konfiguracji). */
    static void absorbed(ServerPlayer player, QuantumCoreState s, float amount) {
        // !(amount > 0) also rejects NaN, which a plain amount <= 0 test would let through.
        if (!(amount > 0) || !QuantumLinks.active(player, QuantumSynergy.PHASE_COUNTER)) return;
        s.phaseAbsorbed = Math.min(QuantumConfig.phaseCounterMax(), s.phaseAbsorbed + amount);
    }

    // --- datalink --------------------------------------------------------------------------

    /**
     * DataLink: aktywny z synergią lub przez rozkazy skrzydłowych. Co 10 ticków wysyła ID
     * wrogów widzianych przez skrzydłowych; z synergią także cel wskazany wzrokiem gracza.
     */
    static void tickDatalink(ServerPlayer player, QuantumCoreState s) {
        boolean fdl = QuantumLinks.active(player, QuantumSynergy.FLEET_DATALINK);
        // DataLink runs with the FLEET_DATALINK synergy or with the wingman datalink command; only
        // the synergy adds the aimed target.
        boolean on = fdl || WingmanCommands.datalink(player);
        // With only the command active, the mark is dropped, and the next 10-tick send carries -1
        // while seen ids keep flowing.
        if (!fdl && on && s.markedTarget != -1) s.markedTarget = -1;
        // When DataLink is off, a clearing packet is sent only if a mark existed, so idle players
        // send nothing.
        if (!on) {
            if (s.markedTarget != -1) {
                s.markedTarget = -1;
                SuitPackets.send(player, new QuantumPackets.DataLink(-1, new int[0]));
            }
            return;
        }
        // Aim is sampled every 5 ticks, so between samples the mark may point at a target the
        // player no longer faces.
        if (fdl && player.tickCount % 5 == 0) {
            var aimed = aimed(player);
            s.markedTarget = aimed == null ? -1 : aimed.getId();
        }
        if (player.tickCount % 10 != 0) return; // rate DataLinka: 2 Hz
        var seen = new IntOpenHashSet();
        // Only wingmen in the player's level whose state() is 0 contribute. The set merges an
        // enemy seen by several wingmen into one id.
        for (var w : WingmanService.of(player)) {
            if (w.level() != player.level() || w.state() != 0) continue;
            for (var e : w.level().getEntitiesOfClass(LivingEntity.class,
                    w.getBoundingBox().inflate(DATALINK_RANGE),
                    e -> e instanceof Enemy && e.isAlive() && !e.isInvisible())) {
                seen.add(e.getId());
                if (seen.size() >= QuantumPackets.DataLink.MAX) break; // limit pakietu
            }
        }
        SuitPackets.send(player, new QuantumPackets.DataLink(s.markedTarget, seen.toIntArray()));
    }

    /** Żywy cel na linii wzroku gracza (do 64 bloków, zatrzymany na blokach). */
    @Nullable
    private static LivingEntity aimed(ServerPlayer player) {
        // The ray is 64 blocks long from the eye along the view vector at partial tick 1.
        var eye = player.getEyePosition();
        var look = player.getViewVector(1f);
        var end = eye.add(look.scale(64.0));
        var block = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // The ray ends at the first collider block so that entities behind walls are not picked;
        // fluids do not stop it.
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        // The search box around the ray is inflated by 2, and each candidate's hitbox by 1.2,
        // which makes near misses count. Players are filtered by affects with its flag false.
        var hit = ProjectileUtil.getEntityHitResult(
                player.level(), player, eye, end,
                new AABB(eye, end).inflate(2.0),
                e -> e instanceof LivingEntity l && l.isAlive() && QuantumActions.affects(l, player, false),
                1.2f);
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }

    /** Żywy cel oznaczony przez DataLink albo null. */
    @Nullable
    public static LivingEntity mark(ServerPlayer owner) {
        // The id is resolved in the owner's current level and returns null if it is stale, dead or
        // not a living entity.
        var s = (QuantumCoreState) owner.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
        if (s == null || s.markedTarget < 0) return null;
        var e = owner.level().getEntity(s.markedTarget);
        return e instanceof LivingEntity l && l.isAlive() ? l : null;
    }

    // --- tunel / kombo ---------------------------------------------------------------------

    /** Czy od ostatniego blinku minęło nie więcej niż okno tunelu. */
    static boolean tunnel(ServerPlayer player, QuantumCoreState s) {
        // The window is inclusive; with a window of 10 and a blink at tick 100, ticks up to 110
        // are true and tick 111 is false.
        return player.level().getGameTime() - s.lastBlink <= QuantumConfig.tunnelWindow();
    }

    /** Efekt i dźwięk kombosu. */
    static void combo(ServerPlayer player, int combo) {
        // The combo code goes out as the first float of the effect, and the sound plays at the
        // player's position.
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, QuantumPackets.FX_COMBO,
                combo, 0f, 0f), 64);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.COMBO.get(),
                SoundSource.PLAYERS, 0.9f, 1f + combo * 0.08f);
    }
}
