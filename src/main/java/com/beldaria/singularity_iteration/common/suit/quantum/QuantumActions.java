package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.core.api.suit.SuitActionSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleRegistry;
import com.beldaria.singularity_iteration.core.api.suit.SuitQuantumActions;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Quantum-Core's five built-in actions, the quantum-gated addon actions, and the shared
 * machinery they sit on.
 *
 * <p>Each built-in action rides a unit of the worn suit ({@link SuitModuleType}), needs a quantum
 * piece at the action's minimum tier, and must be enabled in {@link QuantumConfig}.
 *
 * <p>Every effect decides "may this touch that entity" through {@link #affects} and
 * {@link #friendly}.
 */
public final class QuantumActions {
    public enum Kind {
        BLINK("blink", SuitModuleType.PHASE_JUMP_DRIVE, 1),
        PHASE("phase_shift", SuitModuleType.PHASE_MODULATOR, 1),
        FIELD("force_field", SuitModuleType.DEFLECTOR, 2),
        DILATION("time_dilation", SuitModuleType.BEHAVIOR_PREDICTOR, 2),
        VOLLEY("volley", SuitModuleType.ENTANGLEMENT_RELAY, 1);

        public final String id;
        public final SuitModuleType unit;
        public final int minTier;
        public static final Kind[] VALUES = values();

        Kind(String id, SuitModuleType unit, int minTier) {
            this.id = id;
            this.unit = unit;
            this.minTier = minTier;
        }

        public String nameKey() {
            return "quantum.mio_icif.action." + id;
        }
    }

    public static final int DENY_DECOHERENT = 6;
    public static final int DENY_COHERENCE = 7;
    public static final int DENY_BLOCKED = 8;
    public static final int DENY_NO_TARGET = 9;
    public static final int DENY_NO_WINGMAN = 10;
    /** Cooldown in ticks between blinks while banked charges remain. */
    static final int BLINK_GAP = 6;

    private QuantumActions() {
    }

    /** The built-in action a unit grants, or null for units that no built-in action rides. */
    @Nullable
    public static Kind kind(@Nullable UnitRef unit) {
        // This is a linear scan over five kinds. The first Kind riding the unit wins.
        if (unit == null || unit.builtin() == null) return null;
        for (Kind k : Kind.values()) if (k.unit == unit.builtin()) return k;
        return null;
    }

    /** Is this (possibly absent) worn unit a quantum action — built-in or registered addon. */
    public static boolean isAction(@Nullable UnitRef unit) {
        if (unit == null) return false;
        if (kind(unit) != null) return true;
        // Addon units count as actions only while an addon has registered them as quantum actions.
        return unit.addon() != null && SuitQuantumActions.get(unit.key()) != null;
    }

    /** Does this persisted unit key name a quantum action; null, empty and "-" never do. */
    public static boolean isActionKey(String key) {
        return key != null && !key.isEmpty() && !"-".equals(key) && isAction(UnitRef.byKey(key));
    }

    /** Every quantum action the player's worn quantum pieces currently grant. */
    public static List<UnitRef> available(Player player) {
        List<UnitRef> out = new ArrayList<>(5);
        for (Kind k : Kind.values()) {
            if (!QuantumConfig.enabled(k.id)) continue;
            ItemStack piece = SuitModules.wornPieceWith(player, k.unit);
            if (piece.isEmpty() || !SuitModules.isQuantumPiece(piece)) continue;
            if (SuitModules.tier(piece, k.unit.id()) < k.minTier) continue;
            out.add(UnitRef.of(k.unit));
        }
        if (!SuitQuantumActions.isEmpty()) {
            for (SuitQuantumActions.Entry action : SuitQuantumActions.all()) {
                var entry = SuitModuleRegistry.get(action.unit());
                // Addon units whose traits do not allow the QUANTUM class are skipped, even if the
                // action is registered.
                if (entry == null || !entry.traits().allows(SuitClass.QUANTUM)) continue;
                UnitRef unit = UnitRef.of(entry.spec());
                ItemStack piece = SuitModules.wornPieceWith(player, unit);
                if (piece.isEmpty() || !SuitModules.isQuantumPiece(piece)) continue;
                out.add(unit);
            }
        }
        return out;
    }

    /**
     * The cost/cooldown shape for a unit — from {@link QuantumConfig} for the five built-ins, from
     * the registering addon for addon actions. Null for a key no registered action answers to.
     */
    @Nullable
    public static SuitActionSpec spec(@Nullable UnitRef unit) {
        Kind k = kind(unit);
        if (k != null) {
            return switch (k) {
                case BLINK -> SuitActionSpec.single(QuantumConfig.blinkCost(), QuantumConfig.blinkCooldown());
                case PHASE -> SuitActionSpec.single(QuantumConfig.phaseCost(), QuantumConfig.phaseCooldown());
                case FIELD -> SuitActionSpec.sustained(QuantumConfig.fieldStartCost(), QuantumConfig.fieldPerSecond(),
                        QuantumConfig.fieldCooldown());
                case DILATION -> SuitActionSpec.single(QuantumConfig.dilationCost(), QuantumConfig.dilationCooldown());
                case VOLLEY -> SuitActionSpec.single(QuantumConfig.volleyCost(), QuantumConfig.volleyCooldown());
            };
        }
        var entry = unit == null ? null : SuitQuantumActions.get(unit.key());
        return entry == null ? null : entry.spec();
    }

    public static String nameKey(UnitRef unit) {
        Kind k = kind(unit);
        return k != null ? k.nameKey() : unit.nameKey();
    }

    /** The blink charge cap: none without a quantum phase jump drive, one normally, two from tier 2. */
    public static int blinkMaxCharges(Player player) {
        ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.PHASE_JUMP_DRIVE);
        if (piece.isEmpty() || !SuitModules.isQuantumPiece(piece)) return 0;
        // Tier 2 and above give two charges. Any other tier of a quantum drive gives one.
        return SuitModules.tier(piece, SuitModuleType.PHASE_JUMP_DRIVE.id()) >= 2 ? 2 : 1;
    }

    /**
     * The single gate for firing a quantum action: checks the unit, decoherence, cooldown and
     * coherence, fires the action, then spends coherence and sets the cooldown.
     *
     * <p>Blinks spend banked charges: while a charge remains the key only waits {@link #BLINK_GAP}
     * ticks, otherwise it waits for the recharge.
     */
    public static void request(ServerPlayer player, NanoCoreState keys, UnitRef unit, Vec3 input) {
        QuantumCoreState s = QuantumCore.state(player);
        Kind kind = kind(unit);

        // Re-pressing the field's own key lets go instead of stacking a second bubble.
        if (kind == Kind.FIELD && s.fieldOn) {
            QuantumField.stop(player, s, 0);
            return;
        }
        // Addon action: re-pressing the running one lets go, like the field.
        if (kind == null && unit.key().equals(s.addonKey)) {
            endAddon(player, s, true);
            return;
        }
        ItemStack piece = SuitModules.wornPieceWith(player, unit);
        // A worn piece reporting tier 0 is still treated as tier 1. Only a missing piece counts as
        // tier 0, and tier 0 fails every Kind's minTier.
        int tier = piece.isEmpty() ? 0 : Math.max(1, SuitModules.tier(piece, unit.key()));
        boolean on = !piece.isEmpty() && SuitModules.isQuantumPiece(piece)
                && SuitModules.isActive(player, unit)
                && (kind == null ? true : QuantumConfig.enabled(kind.id) && tier >= kind.minTier);
        if (!on) {
            deny(player, 1);
            return;
        }
        if (s.decoherentTicks > 0) {
            deny(player, DENY_DECOHERENT);
            return;
        }
        // The cooldown is checked before the spec is looked up. A stale key still on cooldown
        // reports reason 3, not 0.
        if (keys.cooldown(unit.key()) > 0) {
            deny(player, 3);
            return;
        }
        SuitActionSpec spec = spec(unit);
        if (spec == null) {
            deny(player, 0); // addon unregistered or key stale
            return;
        }
        // A tunnel after a fresh blink makes the phase half-price.
        boolean tunnel = kind == Kind.PHASE && QuantumSynergies.tunnel(player, s);
        // The tunnel discount halves only this press. A phase cost of 30 becomes 15 when a tunnel
        // follows a fresh blink.
        float cost = tunnel ? spec.coherenceCost() / 2f : spec.coherenceCost();
        // Sustained actions need strictly more coherence than their start cost.
        if (spec.sustained() ? s.coherence <= cost : s.coherence < cost) {
            deny(player, DENY_COHERENCE);
            return;
        }

        boolean fired;
        if (kind == null) {
            fired = fireAddon(player, s, unit, piece, input, spec);
        } else {
            fired = switch (kind) {
                case BLINK -> blink(player, s, tier);
                case PHASE -> phase(player, s, tier);
                case FIELD -> QuantumField.start(player, s, tier);
                case DILATION -> QuantumDilation.start(player, s);
                case VOLLEY -> QuantumVolley.order(player);
            };
        }
        // Nothing is spent and no cooldown is set when the action declined to fire. Each action
        // denies with its own reason in that case.
        if (!fired) return;
        // The tunnel is used up only when the phase actually fired. Pushing lastBlink far into the
        // past closes the window, so the same blink cannot discount a second phase.
        if (tunnel) { // consumed by the phase it discounted
            QuantumSynergies.combo(player, 0);
            s.lastBlink = -1000L;
        }
        QuantumCore.spend(player, s, cost);
        if (kind == Kind.BLINK) {
            // Charges are clamped to the current cap (the drive can be swapped mid-charge);
            // the key waits only the short gap while charges remain, else the full recharge.
            int max = Math.max(1, blinkMaxCharges(player));
            // Charges outside 0..max are reset to the current cap before one is spent. A drive
            // dropping from tier 2 to tier 1 with 2 banked leaves 1 charge, not a stale 2.
            if (s.blinkCharges < 0 || s.blinkCharges > max) s.blinkCharges = max;
            s.blinkCharges = Math.max(0, s.blinkCharges - 1);
            // The recharge clock starts only if it is not already running, so quick blinks do not
            // keep pushing it back. It is at least 1 tick even when the configured cooldown is 0.
            if (s.blinkRecharge <= 0) s.blinkRecharge = Math.max(1, spec.cooldownTicks());
            // Two charges give 6, then the full recharge: after the first blink one charge remains
            // and the key waits BLINK_GAP; after the second none remain and the key waits
            // blinkRecharge.
            keys.cooldown.put(unit.key(), s.blinkCharges > 0 ? BLINK_GAP : s.blinkRecharge);
        } else if (!spec.sustained() && spec.cooldownTicks() > 0) {
            keys.cooldown.put(unit.key(), spec.cooldownTicks());
        }
        keys.dirty();
    }

    static void deny(ServerPlayer player, int reason) {
        SuitPackets.send(player, NanoPackets.Fx.simple(player, (byte) 5, reason, 0f, 0f));
    }

    // ===== Ownership ====================================================================

    /**
     * May {@code player}'s abilities act on this entity? Never themselves, the dead, spectators or
     * armor stands. Other players only when {@code pvpSwitch} is on, the server allows PvP, and
     * they are neither creative nor allied. Anything allied, owned by the player or one of their
     * wingmen is spared; enemies and mobs targeting the player are hit.
     */
    public static boolean affects(LivingEntity e, ServerPlayer player, boolean pvpSwitch) {
        // Players are judged only by the PvP rules below, never by the enemy and target rules that
        // follow.
        if (e == player || !e.isAlive() || e.isSpectator() || e instanceof ArmorStand) return false;
        if (e instanceof Player other) {
            return pvpSwitch && player.server.isPvpAllowed()
                    && !other.isCreative() && !player.isAlliedTo(other);
        }
        if (player.isAlliedTo(e)) return false;
        if (e instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID())) return false;
        if (e instanceof WingmanEntity w && player.getUUID().equals(w.owner())) return false;
        // Passive mobs that are not targeting the player are left alone.
        return e instanceof Enemy || (e instanceof Mob m && m.getTarget() == player);
    }

    /** Is this projectile the player's own or a friendly party's, so a barrier lets it pass. */
    public static boolean friendly(Projectile projectile, ServerPlayer player, boolean pvpSwitch) {
        Entity owner = projectile.getOwner();
        if (owner == null) return false;
        if (owner == player) return true;
        // With PvP off in either place, every player's projectile counts as friendly.
        if (owner instanceof Player other) return !pvpSwitch || !player.server.isPvpAllowed()
                || player.isAlliedTo(other);
        if (owner instanceof WingmanEntity w && player.getUUID().equals(w.owner())) return true;
        if (owner instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID())) return true;
        return player.isAlliedTo(owner);
    }

    // ===== Blink ========================================================================

    /**
     * Teleport along the look direction, up to the tier's range. Candidate spots are tried from
     * the farthest back toward the player, each at a few height offsets; the first one the player
     * fits into with a clear line from the start wins. Riding, sleeping or gliding is denied.
     */
    static boolean blink(ServerPlayer player, QuantumCoreState s, int tier) {
        if (player.isPassenger() || player.isSleeping() || player.isFallFlying()) {
            deny(player, DENY_BLOCKED);
            return false;
        }
        ServerLevel level = player.serverLevel();
        double range = QuantumConfig.blinkRange(tier);
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);

        // The ray decides how far to go: full range on a miss, just short of the hit otherwise.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean onTop = hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP;
        double reach = hit.getType() == HitResult.Type.MISS
                ? range : hit.getLocation().distanceTo(eye) - 0.35; // land on our side of the surface
        Vec3 start = player.position();
        double eyeHeight = player.getEyeHeight();
        // Upward offsets are tried before downward ones. For the same distance, a higher spot wins
        // over a lower one.
        double[] lifts = new double[] {0.0, 0.6, 1.2, 1.8, -0.6, -1.2};
        // Candidate spots go from the farthest back toward the player in 0.5 steps and stop at
        // 1.0. A reach under 1.0, such as a wall right in front, tries nothing and is denied.
        for (double d = reach; d >= 1.0; d -= 0.5) {
            Vec3 feet;
            // Only the first, farthest step uses the exact top-face hit point. The later steps
            // fall back to following the ray.
            if (onTop && d == reach) {
                // Aimed at the top of a block: stand right on it
                feet = hit.getLocation().add(0.0, 0.01, 0.0);
            } else {
                Vec3 at = eye.add(look.scale(d));
                feet = new Vec3(at.x, at.y - eyeHeight, at.z);
            }
            for (double lift : lifts) {
                Vec3 spot = feet.add(0, lift, 0);
                // This skips spots within 1 block of the start, so a blink always moves the
                // player. Otherwise charges and coherence could be spent on a blink that goes
                // nowhere.
                if (spot.distanceTo(start) < 1.0) continue; // must actually get you somewhere
                if (!fits(level, player, spot)) continue;
                if (!clearPath(level, player, start, spot)) continue; // no blinking through walls
                teleport(player, s, start, spot, tier);
                return true;
            }
        }
        deny(player, DENY_BLOCKED);
        return false;
    }

    /**
     * Does the player's hitbox fit here: inside the border and build height, in a loaded chunk,
     * without collision, and clear of lava and fire.
     */
    private static boolean fits(ServerLevel level, ServerPlayer player, Vec3 spot) {
        if (!level.getWorldBorder().isWithinBounds(spot.x, spot.z)) return false;
        // The +1 margin keeps landings off the very bottom layer.
        if (spot.y < level.getMinBuildHeight() + 1 || spot.y > level.getMaxBuildHeight()) return false;
        // Never load chunks to decide where to land.
        if (!level.hasChunkAt(BlockPos.containing(spot))) return false;
        AABB box = player.getBoundingBox().move(spot.subtract(player.position()));
        if (!level.noCollision(player, box)) return false;
        // The hitbox is grown by 0.05 so lava or fire touching the edge of the box also rejects
        // the spot.
        return level.getBlockStates(box.inflate(0.05))
                .noneMatch(st -> st.getFluidState().is(FluidTags.LAVA) || st.is(BlockTags.FIRE));
    }

    /** Is the straight line from old to new footing free of blocks, checked at three heights. */
    private static boolean clearPath(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to) {
        // The line is checked at the feet, the middle and the eyes. A single ray could slip
        // through a gap that the body would not fit through.
        double[] heights = {0.2, player.getBbHeight() * 0.5, player.getEyeHeight()};
        for (double h : heights) {
            Vec3 a = from.add(0, h, 0);
            Vec3 b = to.add(0, h, 0);
            if (level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) return false;
        }
        return true;
    }

    private static void teleport(ServerPlayer player, QuantumCoreState s, Vec3 from, Vec3 to, int tier) {
        ServerLevel level = player.serverLevel();
        // fall distance must be cleared by hand or landing hurts for the height you came from
        player.teleportTo(level, to.x, to.y, to.z, player.getYRot(), player.getXRot());
        player.resetFallDistance();
        // Blinks get ten ticks of blinkSafeTicks after landing.
        s.blinkSafeTicks = 10;
        s.lastBlink = level.getGameTime(); // the clock the tunnel window watches
        // The decoy is left at the departure point, from, not at the landing spot.
        QuantumSynergies.decoy(player, s, from);
        NanoPackets.broadcast(player,
                new NanoPackets.Fx(player.getId(), (byte) 32,
                        (float) from.x, (float) from.y, (float) from.z, (float) to.x, (float) to.y, (float) to.z,
                        new int[] {tier}, new float[0]),
                128.0);
        level.playSound(null, from.x, from.y, from.z, mio_icif_sounds.QUANTUM_BLINK.get(),
                SoundSource.PLAYERS, 0.9f, 1.15f);
        level.playSound(null, to.x, to.y, to.z, mio_icif_sounds.QUANTUM_BLINK.get(),
                SoundSource.PLAYERS, 1f, 0.95f);
    }

    // ===== Phase shift ==================================================================

    /** Starts the phase for the tier's duration; its end is handled by {@link #endPhase}. */
    static boolean phase(ServerPlayer player, QuantumCoreState s, int tier) {
        s.phaseTier = tier;
        s.phaseTicks = s.phaseMax = QuantumConfig.phaseTicks(tier);
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player,
                (byte) 33, s.phaseMax, tier, 0f), 128.0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.PHASE_ON.get(), SoundSource.PLAYERS, 0.9f, 1f);
        return true;
    }

    /**
     * Phase ending. At tier 2+, or when the phase absorbed damage, a shock wave hits and knocks
     * back everything {@link #affects} admits within the shock radius; the absorbed damage is
     * added to the tier's shock damage.
     */
    static void endPhase(ServerPlayer player, QuantumCoreState s) {
        int tier = s.phaseTier;
        s.phaseTicks = 0;
        // The absorbed damage is read and cleared before the wave, so a later endPhase cannot
        // release it a second time.
        float charge = s.phaseAbsorbed;
        s.phaseAbsorbed = 0f;
        IntArrayList hit = new IntArrayList();
        float radius = 0f; // stays 0 when no wave goes off
        // A tier 1 phase that absorbed nothing ends quietly. The radius stays 0, which clients and
        // the sound below read as "no wave".
        if (tier >= 2 || charge > 0f) {
            radius = QuantumConfig.phaseShockRadius();
            Vec3 c = player.position().add(0, player.getBbHeight() * 0.5, 0);
            // Absorbed damage adds to the tier-2 base. At tier 1, 6 absorbed gives a 6-damage
            // wave; at tier 2 with a base of 4 it gives 10.
            float damage = (tier >= 2 ? (float) QuantumConfig.phaseShockDamage() : 0f) + charge;
            // A wave fed by absorbed damage may hit players only when both the synergy switch and
            // the shock switch allow it.
            boolean players = charge > 0f
                    ? (QuantumConfig.synergyVsPlayers() && QuantumConfig.phaseShockVsPlayers())
                    : QuantumConfig.phaseShockVsPlayers();
            double r2 = (double) radius * radius;
            for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(radius), e -> e.distanceToSqr(c) <= r2)) {
                if (!QuantumActions.affects(e, player, players)) continue;
                if (damage > 0f) e.hurt(player.damageSources().playerAttack(player), damage);
                Vec3 away = e.position().subtract(player.position());
                // Knockback takes the direction toward the source, so the negated offset pushes
                // the target away from the player.
                e.knockback(1.1, -away.x, -away.z);
                // Setting hurtMarked makes the server send the new velocity to clients. Without it
                // the knockback may not show.
                e.hurtMarked = true;
                // The ids sent are capped at 48 to keep the packet bounded. Entities beyond the
                // cap are still hit.
                if (hit.size() < 48) hit.add(e.getId());
            }
        }
        NanoPackets.broadcast(player,
                new NanoPackets.Fx(player.getId(), (byte) 34,
                        (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                        tier, radius, charge, hit.toIntArray(), new float[0]),
                128.0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.PHASE_OFF.get(), SoundSource.PLAYERS,
                radius > 0f ? 1.1f : 0.8f, radius > 0f ? 0.85f : 1f);
        if (charge > 0f) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    mio_icif_sounds.RESONANCE_BURST.get(), SoundSource.PLAYERS, 0.8f, 1.25f);
        }
    }

    // ===== Addon actions ================================================================

    /** Fires an addon quantum action; a sustained one is remembered as running. */
    private static boolean fireAddon(ServerPlayer player, QuantumCoreState s, UnitRef unit,
            ItemStack piece, Vec3 input, SuitActionSpec spec) {
        var entry = SuitQuantumActions.get(unit.key());
        if (entry == null) return false;
        boolean fired;
        try {
            fired = entry.behavior().fire(player, piece, input);
        } catch (RuntimeException e) {
            Singularity_Iteration.LOGGER.error("Addon quantum action {} failed", unit.key(), e);
            return false;
        }
        // Only sustained actions are remembered. Single addon actions finish within fire().
        if (fired && spec.sustained()) {
            endAddon(player, s, false);
            s.addonKey = unit.key();
        }
        return fired;
    }

    /**
     * Per-tick upkeep of a running addon action. Ends it when the unit or piece is gone; drains
     * the sustain upkeep before letting the behavior run.
     */
    static void tickAddon(ServerPlayer player, QuantumCoreState s) {
        var entry = SuitQuantumActions.get(s.addonKey);
        UnitRef unit = UnitRef.byKey(s.addonKey);
        if (entry == null || unit == null || !SuitModules.isActive(player, unit)) {
            endAddon(player, s, false);
            return;
        }
        ItemStack piece = SuitModules.wornPieceWith(player, unit);
        if (piece.isEmpty() || !SuitModules.isQuantumPiece(piece)) {
            endAddon(player, s, false);
            return;
        }
        // Upkeep is charged per tick as the per-second rate divided by 20. When drain returns
        // false, the behavior skips this tick and the action is not ended here.
        if (!QuantumCore.drain(player, s, entry.spec().sustainPerSecond() / 20f)) return;
        boolean keep;
        try {
            keep = entry.behavior().sustain(player, piece);
        } catch (RuntimeException e) {
            Singularity_Iteration.LOGGER.error("Addon quantum action {} failed; it stops", s.addonKey, e);
            keep = false;
        }
        if (!keep) endAddon(player, s, false);
    }

    /** Lets the running addon action go, and starts its spec's cooldown. */
    static void endAddon(ServerPlayer player, QuantumCoreState s, boolean byKey) {
        String key = s.addonKey;
        // An empty key means nothing is running, which makes repeated calls harmless.
        if (key.isEmpty()) return;
        // The key is cleared before the behavior's end() runs, so a call back into endAddon from
        // end() finds nothing and does not run again.
        s.addonKey = "";
        var entry = SuitQuantumActions.get(key);
        UnitRef unit = UnitRef.byKey(key);
        if (entry != null) {
            try {
                // If the unit key no longer resolves, end() gets an empty stack instead of null.
                entry.behavior().end(player, unit == null ? ItemStack.EMPTY : SuitModules.wornPieceWith(player, unit));
            } catch (RuntimeException e) {
                Singularity_Iteration.LOGGER.error("Addon quantum action {} failed to end", key, e);
            }
            if (entry.spec().cooldownTicks() > 0) {
                NanoCoreState keys = NanoSuit.state(player);
                keys.cooldown.put(key, entry.spec().cooldownTicks());
                keys.dirty();
            }
        }
    }
}
