package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.armory.WingmanEntity;
import com.beldaria.singularity_iteration.common.armory.WingmanService;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SmartGuidance;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The wingman volley: one order sends every idle wingman in the player's level at the
 * Smart-Guidance locks, or at the living target under the crosshair when none are held.
 *
 * Each wingman's flight time to its target is worked out from distance, and firing is
 * staggered so all strikes land on the same tick. Under time dilation the charge delay
 * is skipped, slowed entities join the targets and damage is scaled. Damage is dealt with
 * the wingman as the direct source while it lives, otherwise the owner. Pending strikes
 * are resolved server-side each tick. */
public final class QuantumVolley {

    /** Extra ticks before impact when the order is not given under time dilation. */
    static final int CHARGE = 12;
    /**
     * Flight times are clamped to this range, so a bolt never takes fewer than 6 or more than 40
     * ticks, whatever the distance.
     */
    static final int MIN_FLIGHT = 6;
    static final int MAX_FLIGHT = 40;
    /** Bolt speed (blocks/tick) used to derive each wingman's flight time. */
    static final double BOLT_SPEED = 1.5;
    /**
     * Not read anywhere in this class; the visual bolt count per pair goes into the packet as a
     * literal 3.
     */
    static final int BOLTS = 3;

    /** One pending strike, held in memory only. */
    private static final class Strike {
        final UUID owner;
        final ResourceKey<Level> level;
        final int wingman;
        final int target;
        final long fireAt;
        final long impactAt;
        final float damage;
        /**
         * Set by tick() when the fire tick is reached; a strike that never fired deals no damage
         * at impact.
         */
        boolean fired;

        Strike(UUID owner, ResourceKey<Level> level, int wingman, int target,
               long fireAt, long impactAt, float damage) {
            this.owner = owner;
            this.level = level;
            this.wingman = wingman;
            this.target = target;
            this.fireAt = fireAt;
            this.impactAt = impactAt;
            this.damage = damage;
        }
    }

    /**
     * Plain unsynchronised list, so it is only touched from the server thread: order(), tick(),
     * forget() and clear().
     */
    private static final List<Strike> PENDING = new ArrayList<>();

    private QuantumVolley() {}

    static boolean order(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        List<WingmanEntity> wingmen = new ArrayList<>();
        for (WingmanEntity w : WingmanService.of(player)) {
            // Only wingmen in state 0 and in the player's own level take part; the rest are left
            // out of this order.
            if (w.state() != 0 || w.level() != level) continue;
            wingmen.add(w);
        }
        if (wingmen.isEmpty()) {
            QuantumActions.deny(player, 10);
            return false;
        }
        // Fetch the targets only after at least one idle wingman is known to exist, so the cheaper
        // wingman check runs first.
        List<LivingEntity> targets = targets(player);
        QuantumCoreState state = QuantumCore.state(player);
        boolean frozen = state.dilationTicks > 0;
        // Under time dilation the slowed entities join the target list, up to 8 targets.
        if (frozen) {
            for (int id : state.slowed) {
                if (targets.size() >= 8) break;
                if (level.getEntity(id) instanceof LivingEntity l && l.isAlive() && !targets.contains(l)) {
                    targets.add(l);
                }
            }
        }
        if (targets.isEmpty()) {
            QuantumActions.deny(player, 9);
            return false;
        }
        double range = QuantumConfig.volleyRange();
        long now = level.getGameTime();

        // First pass: wingmen are spread round-robin over the targets; those out of range
        // sit out. Each in-range wingman gets the ticks its bolt needs.
        int[] flight = new int[wingmen.size()];
        LivingEntity[] aim = new LivingEntity[wingmen.size()];
        // Starts at MIN_FLIGHT so impact lands at least 6 ticks out even when every wingman is out
        // of range.
        int longest = MIN_FLIGHT;
        for (int i = 0; i < wingmen.size(); i++) {
            // Round-robin: with 5 wingmen and 2 targets, wingmen 0, 2 and 4 take target 0, and 1
            // and 3 take target 1.
            aim[i] = targets.get(i % targets.size());
            double d = wingmen.get(i).distanceTo(aim[i]);
            if (d > range) {
                aim[i] = null;
                continue;
            }
            // Example: at 20 blocks, ceil(20 / 1.5) = 14 ticks; at 90 blocks, 60 is clamped down
            // to 40.
            flight[i] = Math.max(MIN_FLIGHT, Math.min(MAX_FLIGHT,
                    (int) Math.ceil(d / BOLT_SPEED)));
            longest = Math.max(longest, flight[i]);
        }
        // Everybody lands on this tick; under time dilation there is no charge delay.
        long impact = now + (frozen ? 0 : CHARGE) + longest;

        IntArrayList pairs = new IntArrayList();
        FloatArrayList timing = new FloatArrayList();
        float damage = (float) (QuantumConfig.volleyDamage()
                * (frozen ? QuantumConfig.frozenVolleyDamage() : 1.0));
        for (int i = 0; i < wingmen.size(); i++) {
            if (aim[i] == null) continue;
            WingmanEntity w = wingmen.get(i);
            // The fire tick is staggered backwards from the shared impact, so the wingman with the
            // longest flight fires first.
            long fireAt = impact - flight[i];
            // The strike is queued before the packet-size check, so the strike still happens even
            // when it is left out of the effect packet.
            PENDING.add(new Strike(player.getUUID(), level.dimension(),
                    w.getId(), aim[i].getId(), fireAt, impact, damage));
            // Bound the effect packet size; strikes beyond it still happen, just without visuals.
            if (pairs.size() + 2 > 48 || timing.size() + 3 > 96) continue;
            pairs.add(w.getId());
            pairs.add(aim[i].getId());
            // Times are sent relative to now, so the client can schedule them from the moment it
            // receives the packet.
            timing.add((float) (fireAt - now));   // fire
            timing.add((float) (impact - now));   // impact
            timing.add(3.0F);
        }
        // Every wingman was out of range, so nothing was queued and the order is refused.
        if (pairs.isEmpty()) {
            QuantumActions.deny(player, 9);
            return false;
        }
        // The third float is the number of wingman-target pairs in the packet.
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(),
                (byte) 42, (float) player.getX(), (float) player.getY(),
                (float) player.getZ(), pairs.size() / 2.0F, 0.0F, 0.0F,
                pairs.toIntArray(), timing.toFloatArray()), 192.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.VOLLEY_ORDER.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        if (frozen) QuantumSynergies.combo(player, 1);
        return true;
    }

    /** The Smart-Guidance lock set, or — when no valid locks are held —
     * the one thing the player's crosshair is resting on. */
    private static List<LivingEntity> targets(ServerPlayer player) {
        List<LivingEntity> out = new ArrayList<>();
        boolean pvp = QuantumConfig.volleyVsPlayers();
        for (int id : SmartGuidance.locks(player)) {
            Entity e = player.level().getEntity(id);
            if (!(e instanceof LivingEntity living)) continue;
            if (!SmartGuidance.valid(player, e)) continue;
            // Players are only targeted when volley-vs-players is enabled; the crosshair filter in
            // aimed() applies the same rule.
            if (e instanceof Player && !pvp) continue;
            // Duplicate lock ids would otherwise stack extra wingmen on one target.
            if (!out.contains(living)) out.add(living);
        }
        if (!out.isEmpty()) return out;
        LivingEntity aimed = aimed(player, QuantumConfig.volleyRange());
        if (aimed != null) out.add(aimed);
        return out;
    }

    /** The living thing under the crosshair within {@code range} (blocks stop the sight line),
     * searched in a widened box around the line of sight. */
    @Nullable
    private static LivingEntity aimed(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(range));
        BlockHitResult block = player.level().clip(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
        // Stops the search at the first solid block, so no target can be picked through a wall.
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        boolean pvp = QuantumConfig.volleyVsPlayers();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, end,
                new AABB(eye, end).inflate(1.5),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && SmartGuidance.valid(player, e)
                        && (!(e instanceof Player) || pvp),
                0.6F);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        Iterator<Strike> it = PENDING.iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            ServerLevel level = server.getLevel(s.level);
            // The level is gone, so the strike can never resolve and is dropped.
            if (level == null) {
                it.remove();
                continue;
            }
            long now = level.getGameTime();
            // Each wingman fires once its fire tick arrives.
            if (!s.fired && now >= s.fireAt) {
                s.fired = true;
                Entity w = level.getEntity(s.wingman);
                Entity t = level.getEntity(s.target);
                // A wingman that died or a target that despawned just skips the shot; the strike
                // still stays queued until impact.
                if (w instanceof WingmanEntity wingman && wingman.isAlive() && t != null) {
                    // Aims at 55% of the target's height, a little above its middle.
                    wingman.entangledShot(t.position().add(0, t.getBbHeight() * 0.55, 0));
                    level.playSound(null, w.getX(), w.getY(), w.getZ(),
                            mio_icif_sounds.WINGMAN_BOOST.get(), SoundSource.NEUTRAL, 0.5F, 1.6F);
                }
            }
            if (now < s.impactAt) continue;
            it.remove();
            Entity t = level.getEntity(s.target);
            ServerPlayer owner = server.getPlayerList().getPlayer(s.owner);
            if (!(t instanceof LivingEntity target) || !target.isAlive() || owner == null
                    || owner.level() != level || !s.fired) continue;
            Entity w = level.getEntity(s.wingman);
            // The wingman is the direct damage source while alive, otherwise the owner.
            Entity direct = (w instanceof WingmanEntity && w.isAlive()) ? w : owner;
            // Reset before each hit, otherwise the hurt cooldown would swallow the other strikes
            // landing on the same tick.
            target.invulnerableTime = 0; // so simultaneous strikes all register
            if (s.damage > 0) target.hurt(level.damageSources().mobProjectile(direct, owner), s.damage);
            Vec3 from = direct.position().subtract(target.position());
            // The knockback direction is taken from the direct source's horizontal offset.
            target.knockback(0.35, from.x, from.z);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    mio_icif_sounds.VOLLEY_IMPACT.get(), SoundSource.PLAYERS,
                    0.8F, 0.9F + level.random.nextFloat() * 0.2F);
        }
    }

    static void forget(UUID owner) {
        // Drops every pending strike of this owner, including ones already in flight.
        PENDING.removeIf(s -> s.owner.equals(owner));
    }

    static void clear() {
        PENDING.clear();
    }
}
