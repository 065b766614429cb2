/*
 * Keeps each player's coherence pool for the Quantum Set and runs its per-tick upkeep on the
 * server. `tick` is the driver. It clamps the pool to the current ceiling and counts down the
 * decoherence, phase and blink-safety timers. It then hands the field, dilation, add-on, decoy and
 * datalink work to their classes, banks blink charges, buys regeneration with EU and ends with
 * `sync`. `spend` and `drain` lower the pool, and both call `decohere` once it reaches about zero.
 * Many steps zero `sentHash`, so the next `sync` comparison no longer matches the last sent hash.
 * `bootstrap` installs the read-only view that other code queries, using attached state on the
 * server and `CLIENT_VIEW` on the client.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.SyncHash;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.core.api.suit.SuitQuantumCore;

import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Quantum Set's server authority: the coherence resource, its upkeep tick,
 * and the wiring of the quantum core view. Regeneration is paid in EU via
 * {@link SuitModules}.
 */
public final class QuantumCore {
    private QuantumCore() {
    }

    /** Base coherence ceiling; the Coherence Capacitor adds to it. */
    public static final float BASE_MAX = 100f;

    /**
     * Slot order matters: `corePiece` returns the first quantum piece in this order, so a chest
     * piece is preferred over the others.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.CHEST, EquipmentSlot.HEAD,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Guarded by the synchronized `bootstrap`, so the link, bandwidth and view setup runs only
     * once per process.
     */
    private static boolean bootstrapped;
    /** Client-side view; returns {coherence, coherenceMax, decoherentTicks}. */
    public static volatile Function<Player, float[]> CLIENT_VIEW;

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        QuantumLinks.bootstrap();
        QuantumBandwidth.bootstrap();
        SuitQuantumCore.setView(new SuitQuantumCore.View() {
            @Override
            public float coherence(Player player) {
                float[] v = view(player);
                return v == null ? 0f : v[0];
            }

            @Override
            public float coherenceMax(Player player) {
                float[] v = view(player);
                return v == null ? BASE_MAX : v[1];
            }

            @Override
            public boolean decoherent(Player player) {
                float[] v = view(player);
                return v != null && v[2] > 0;
            }

            @Nullable
            private float[] view(Player player) {
                // On the client the values come from whatever `CLIENT_VIEW` supplies; while it is
                // unset, the callers above fall back to 0 coherence, `BASE_MAX` and not
                // decoherent.
                if (player.level().isClientSide) {
                    return CLIENT_VIEW == null ? null : CLIENT_VIEW.apply(player);
                }
                // Uses `getExistingDataOrNull`, so reading the view never creates state for a
                // player who has not worn the set; the ceiling is computed live rather than
                // stored.
                QuantumCoreState s = player.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
                return s == null ? null : new float[]{s.coherence, max(player), s.decoherentTicks};
            }
        });
    }

    public static QuantumCoreState state(Player player) {
        // Unlike the `getExistingDataOrNull` lookups elsewhere, `getData` attaches a fresh state
        // (full pool) when none exists yet.
        return player.getData(SuitRegistry.QUANTUM_CORE);
    }

    /** True while mid-Phase. */
    public static boolean phased(Player player) {
        QuantumCoreState s = player.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
        return s != null && s.phased();
    }

    /** True when a piece carrying the Coherence Capacitor module is worn and active. */
    public static boolean capacitor(Player player) {
        // The config gate comes first, so a disabled capacitor counts as absent even when it is
        // installed and active.
        if (!QuantumConfig.enabled("coherence_capacitor")) {
            return false;
        }
        ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.COHERENCE_CAPACITOR);
        return !piece.isEmpty() && SuitModules.isQuantumPiece(piece)
                && SuitModules.isActive(player, SuitModuleType.COHERENCE_CAPACITOR);
    }

    public static float max(Player player) {
        // The bonus applies only while `capacitor` holds; for example, a configured bonus of 50
        // gives a ceiling of 150.
        return BASE_MAX + (capacitor(player) ? QuantumConfig.capacitorBonus() : 0);
    }

    /** The first worn piece of the set, or null when the player has no abilities. */
    @Nullable
    public static ItemStack corePiece(Player player) {
        // Wearing a piece is not enough: with no available actions and no capacitor there is no
        // core, so `tick` treats the player as offline.
        if (QuantumActions.available(player).isEmpty() && !capacitor(player)) {
            return null;
        }
        for (EquipmentSlot slot : ARMOR) {
            ItemStack s = player.getItemBySlot(slot);
            if (SuitModules.isQuantumPiece(s)) {
                return s;
            }
        }
        return null;
    }

    /** Server-side coherence spend; decoheres when the pool runs dry. */
    public static void spend(ServerPlayer player, QuantumCoreState s, float amount) {
        // Stamping `lastAction` restarts the idle delay that `regen` and `regenerating` wait out.
        s.lastAction = player.level().getGameTime();
        s.coherence = Math.max(0f, s.coherence - amount);
        // The small threshold treats float residue as empty; for example, 10 coherence minus a 15
        // spend clamps to 0 and decoheres.
        if (s.coherence <= 0.001f) {
            decohere(player, s);
        }
        s.sentHash = 0;
    }

    /**
     * Per-tick cost of an already-running sustained effect; returns false once
     * the pool is exhausted.
     */
    static boolean drain(ServerPlayer player, QuantumCoreState s, float amount) {
        // Same accounting as `spend`, but the result tells the caller whether the sustained effect
        // may keep running; for example, draining 2 from 1.5 leaves 0, decoheres and returns
        // false.
        s.lastAction = player.level().getGameTime();
        s.coherence = Math.max(0f, s.coherence - amount);
        if (s.coherence > 0.001f) {
            return true;
        }
        decohere(player, s);
        return false;
    }

    static void decohere(ServerPlayer player, QuantumCoreState s) {
        s.coherence = 0f;
        // The window length is stored twice: `decoherentTicks` counts down in `tick`, and
        // `decoherentMax` is sent so progress can be shown against it.
        int ticks = QuantumConfig.decoherenceTicks();
        s.decoherentMax = ticks;
        s.decoherentTicks = ticks;
        // Decoherence cancels any sustained effect, so nothing keeps running on an empty pool.
        if (s.fieldOn) {
            QuantumField.stop(player, s, 2);
        }
        if (!s.addonKey.isEmpty()) {
            QuantumActions.endAddon(player, s, false);
        }
        s.sentHash = 0;
        NanoPackets.broadcast(player,
                NanoPackets.Fx.simple(player, (byte) 43, ticks, 0f, 0f), 64);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.DECOHERENCE.get(), SoundSource.PLAYERS, 0.9f, 1f);
    }

    public static void tick(ServerPlayer player) {
        QuantumCoreState existing = player.getExistingDataOrNull(SuitRegistry.QUANTUM_CORE);
        // The state is only materialised once a piece of the set is worn.
        ItemStack core = existing == null && !wearsQuantum(player) ? null : corePiece(player);
        if (core == null && existing == null) {
            return;
        }
        // From here on the state exists, created by `state` on the first worn tick.
        QuantumCoreState s = existing != null ? existing : state(player);
        boolean online = core != null;
        // Skips all work once the player is offline, nothing is running, and the offline status
        // has already been sent.
        if (!online && s.idle() && s.sentOffline) {
            return;
        }
        float max = max(player);
        if (s.coherence > max) {
            s.coherence = max; // losing the capacitor sheds the bonus
        }
        // The end of decoherence is sent only to the owner, while its start in `decohere` is
        // broadcast.
        if (s.decoherentTicks > 0 && --s.decoherentTicks == 0) {
            s.sentHash = 0;
            SuitPackets.send(player,
                    NanoPackets.Fx.simple(player, (byte) 44, 0f, 0f, 0f));
        }
        if (s.phaseTicks > 0 && --s.phaseTicks == 0) {
            QuantumActions.endPhase(player, s);
        }
        if (s.blinkSafeTicks > 0) {
            s.blinkSafeTicks--;
            player.resetFallDistance(); // safe landing after a Blink
        }
        // The `else` branches release frozen mobs, slowed entities and tick-rate changes that
        // remain after their effect stopped.
        if (s.fieldOn) {
            QuantumField.tick(player, s);
        } else if (!s.frozen.isEmpty()) {
            QuantumField.release(player, s); // safety net
        }
        if (s.dilationTicks > 0) {
            QuantumDilation.tick(player, s);
        } else if (!s.slowed.isEmpty() || !s.projectileSpeed.isEmpty()
                || s.realSlow) {
            QuantumDilation.end(player, s, false); // safety net
        }
        if (!s.addonKey.isEmpty()) {
            QuantumActions.tickAddon(player, s);
        }
        // Computed before `regen` and `sync` so the packet carries the charges banked this tick.
        int blinkMax = blinkCharges(player, s);
        QuantumSynergies.tickDecoy(player, s);
        // Datalink keeps ticking after unequip only while a mark exists, so it can fade.
        if (online || s.markedTarget != -1) {
            QuantumSynergies.tickDatalink(player, s); // fade the mark after unequip
        }
        // Regeneration runs before `sync` so the sent coherence includes this tick's gain.
        regen(player, s, core, max);
        sync(player, s, online, max, blinkMax);
    }

    private static boolean wearsQuantum(Player player) {
        for (EquipmentSlot slot : ARMOR) {
            if (SuitModules.isQuantumPiece(player.getItemBySlot(slot))) {
                return true;
            }
        }
        return false;
    }

    /** Banks blink charges and the shared recharge cooldown. */
    private static int blinkCharges(ServerPlayer player, QuantumCoreState s) {
        // A kit with no blink resets to the -1 sentinel, so charges are banked in full the next
        // time blink becomes available.
        int max = QuantumActions.blinkMaxCharges(player);
        if (max == 0) {
            s.blinkCharges = -1;
            s.blinkRecharge = 0;
            return max;
        }
        // Also clamps when the maximum drops. For example, with max 3, 1 charge and a 40-tick
        // cooldown, the next charge arrives 40 ticks later and the cooldown restarts, then 40
        // ticks after that the third charge lands and the cooldown stops at 0.
        if (s.blinkCharges < 0 || s.blinkCharges > max) {
            s.blinkCharges = max; // first worn tick banks the charges
        }
        if (s.blinkCharges >= max) {
            s.blinkRecharge = 0;
            return max;
        }
        if (s.blinkRecharge <= 0) {
            // `Math.max(1, ...)` keeps a zero cooldown config from stalling recharge; it then
            // grants one charge per tick.
            s.blinkRecharge = Math.max(1, QuantumConfig.blinkCooldown());
        }
        if (--s.blinkRecharge <= 0) {
            s.blinkCharges++;
            s.blinkRecharge = s.blinkCharges < max
                    ? Math.max(1, QuantumConfig.blinkCooldown()) : 0;
            s.sentHash = 0;
        }
        return max;
    }

    private static void regen(ServerPlayer player, QuantumCoreState s,
                              @Nullable ItemStack core, float max) {
        // No regeneration without a core, while decoherent, while a sustained effect runs, or at
        // the ceiling.
        if (core == null || s.decoherentTicks > 0 || s.sustaining() || s.coherence >= max) {
            return;
        }
        if (player.level().getGameTime() - s.lastAction < QuantumConfig.regenDelay()) {
            return;
        }
        // Runs every 5th player tick, so `rate / 4` is granted four times per 20 ticks. For
        // example, a rate of 10 with the capacitor gives 12.5, or 3.125 points per step. That step
        // is capped to the gap, so 99 of 100 yields 1 point. With 100 EU per point the step costs
        // ceil(312.5) = 313 EU.
        if (player.tickCount % 5 != 0) {
            return;
        }
        double rate = QuantumConfig.coherenceRegen()
                * (capacitor(player) ? 1.25 : 1.0)
                * (QuantumBandwidth.saturated(player) ? 0.5 : 1.0);
        float points = (float) Math.min(max - s.coherence, rate / 4.0);
        long cost = (long) Math.ceil(points * QuantumConfig.euPerCoherence());
        // If the core cannot pay the full cost, nothing is extracted and no coherence is added; a
        // zero cost, for example with `euPerCoherence` at 0, regenerates for free.
        if (points <= 0f || (cost > 0 && !SuitModules.canPay(player, core, cost))) {
            return;
        }
        if (cost > 0) {
            SuitModules.extract(player, core, cost);
        }
        s.coherence = Math.min(max, s.coherence + points);
    }

    private static boolean regenerating(ServerPlayer player, QuantumCoreState s,
                                        boolean online, float max) {
        // Mirrors the gates in `regen` but ignores the 5-tick cadence and EU payment, so the flag
        // can be true while no coherence is actually bought.
        return online && s.decoherentTicks <= 0 && !s.sustaining() && s.coherence < max
                && player.level().getGameTime() - s.lastAction >= QuantumConfig.regenDelay();
    }

    static void sync(ServerPlayer player, QuantumCoreState s, boolean online, float max,
                     int blinkMax) {
        // `syncTimer` is reset only when a packet is sent. Sends are therefore at least 2 ticks
        // apart, and after 2 ticks every tick is checked. An unchanged state still sends at 20
        // ticks as a heartbeat, and any running countdown sends every 2 ticks.
        if (++s.syncTimer < 2) {
            return;
        }
        boolean regen = regenerating(player, s, online, max);
        // Equipment and ability state flips `hash`, coherence drift past the
        // 0.5 threshold forces a send, and a running countdown keeps the
        // packet flowing.
        int hash = 1;
        hash = SyncHash.add(hash, online);
        hash = SyncHash.add(hash, regen);
        hash = SyncHash.add(hash, s.decoherentTicks > 0);
        hash = SyncHash.add(hash, s.phaseTicks > 0);
        hash = SyncHash.add(hash, s.fieldOn);
        hash = SyncHash.add(hash, s.dilationTicks > 0);
        hash = SyncHash.add(hash, s.blinkCharges);
        hash = SyncHash.add(hash, blinkMax);
        hash = SyncHash.add(hash, max);
        boolean running = s.phaseTicks > 0 || s.fieldOn || s.dilationTicks > 0
                || s.decoherentTicks > 0 || s.blinkRecharge > 0;
        boolean changed = hash != s.sentHash
                || Math.abs(s.coherence - s.sentCoherence) >= 0.5f || running;
        if (!changed && s.syncTimer < 20) {
            return;
        }
        s.syncTimer = 0;
        s.sentHash = hash;
        s.sentCoherence = s.coherence;
        // Read back by `tick`'s early exit, so upkeep stops only after the offline state has
        // reached the client.
        s.sentOffline = !online;
        // Maximum values are floored at 1 and blink charges at 0, so the -1 sentinel is never
        // sent.
        SuitPackets.send(player, new QuantumPackets.CoreSync(s.coherence, max,
                s.decoherentTicks, Math.max(1, s.decoherentMax), online, regen,
                s.phaseTicks, Math.max(1, s.phaseMax), s.fieldOn, s.fieldTicks,
                s.dilationTicks, Math.max(1, s.dilationMax),
                Math.max(0, s.blinkCharges), blinkMax, s.blinkRecharge,
                Math.max(1, QuantumConfig.blinkCooldown())));
    }
}
