/*
 * Runs the Area Dilation field on the server from the caster's `QuantumCoreState`. `start` arms
 * the timer, gives the caster a 20% speed multiplier and may lower the server tick rate.
 * `QuantumCore.tick` then calls `tick` while `dilationTicks` is positive. Each call re-selects
 * victims in a sphere and keeps them slowed, releases ids that left, and caps hostile projectiles
 * against the speed captured on first sight. `end` undoes modifiers, projectile speeds, haste and
 * tick rate. `slowedServer` and `slowedFrom` are static, so the remembered tick rate is shared by
 * every caster in the process.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerTickRateManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * Area Dilation — a server-authoritative time field.
 *
 * Victims are slowed through attribute modifiers; for non-player victims their
 * delta-movement is also scaled each tick. Enemy projectiles are eased toward
 * the slow factor. Only a singleplayer (integrated) server with one player gets
 * the genuine `ServerTickRateManager.setTickRate` treatment; elsewhere the
 * slow is the per-entity one only.
 */
public final class QuantumDilation {
    private QuantumDilation() {
    }

    /**
     * Fixed ids mean reapplying a slow replaces the existing modifier instead of stacking, and
     * removal can target exactly this effect.
     */
    static final ResourceLocation SLOW_ID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_dilation_slow");
    static final ResourceLocation FLY_ID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_dilation_fly");
    static final ResourceLocation HASTE_ID =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "quantum_dilation_haste");

    /**
     * Records which server had its tick rate lowered, so `restoreTickRate` touches only that one.
     */
    @Nullable
    private static MinecraftServer slowedServer;
    /**
     * Tick rate before the first slow, restored by `restoreTickRate`; starts at 20.
     */
    private static float slowedFrom = 20f;

    static boolean start(ServerPlayer player, QuantumCoreState s) {
        // Both counters start at the configured length; `dilationMax` is only a reference for
        // progress.
        s.dilationTicks = s.dilationMax = QuantumConfig.dilationTicks();
        s.sentHash = 0;
        // The caster gets a speed boost while the field runs.
        modifier(player.getAttribute(Attributes.MOVEMENT_SPEED), HASTE_ID, 0.20);
        // Real slow motion is attempted after the caster's haste is applied and may silently not
        // apply.
        realSlowStart(player, s);
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 39,
                QuantumConfig.dilationRadius(), s.dilationTicks, s.dilationMax), 128);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.DILATION_ON.get(), SoundSource.PLAYERS, 1f, 1f);
        return true;
    }

    static void tick(ServerPlayer player, QuantumCoreState s) {
        ServerLevel level = player.serverLevel();
        double r = QuantumConfig.dilationRadius();
        // The centre is at mid-height; the cube of half-side r is then narrowed to a sphere by the
        // distance filter.
        Vec3 c = player.position().add(0, player.getBbHeight() * 0.5, 0);
        AABB box = new AABB(c, c).inflate(r);
        boolean pvp = QuantumConfig.dilationVsPlayers();
        double slow = QuantumConfig.dilationSlow();

        IntOpenHashSet inside = new IntOpenHashSet();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                le -> le.distanceToSqr(c) <= r * r)) {
            if (!QuantumActions.affects(e, player, pvp)) {
                continue;
            }
            boolean boss = e.getType().is(Tags.EntityTypes.BOSSES);
            // Bosses take half the slow. For example, a slow of 0.6 becomes a -0.6 total
            // multiplier (speed times 0.4), and a boss gets -0.3 (speed times 0.7).
            double k = boss ? slow * 0.5 : slow;
            inside.add(e.getId());
            modifier(e.getAttribute(Attributes.MOVEMENT_SPEED), SLOW_ID, -k);
            modifier(e.getAttribute(Attributes.FLYING_SPEED), FLY_ID, -k);
            if (!(e instanceof Player)) {
                // Mobs set their own velocity every tick, so the movement
                // itself is damped a fraction per tick as well.
                Vec3 v = e.getDeltaMovement();
                // With k = 0.6 the horizontal velocity is multiplied by 0.7 every tick; vertical
                // velocity is damped only for no-gravity mobs, so falling is untouched.
                double damp = 1.0 - k * 0.5;
                e.setDeltaMovement(v.x * damp, e.isNoGravity() ? v.y * damp : v.y, v.z * damp);
            }
        }
        // Release anyone who left the area.
        var slowedIt = s.slowed.iterator();
        while (slowedIt.hasNext()) {
            int id = slowedIt.nextInt();
            if (inside.contains(id)) {
                continue;
            }
            clear(level.getEntity(id));
            slowedIt.remove();
        }
        s.slowed.addAll(inside);

        // Enemy projectiles inside are capped at their captured speed times the
        // slow factor.
        double factor = QuantumConfig.dilationProjectile();
        IntOpenHashSet flying = new IntOpenHashSet();
        for (Projectile p : level.getEntitiesOfClass(Projectile.class, box,
                pr -> pr.isAlive() && pr.distanceToSqr(c) <= r * r)) {
            if (QuantumActions.friendly(p, player, pvp)) {
                continue;
            }
            Vec3 v = p.getDeltaMovement();
            // The speed is captured only on first sight, so the cap does not compound. A shot
            // first seen at 3.0 with a factor of 0.25 stays capped at 0.75.
            if (!s.projectileSpeed.containsKey(p.getId())) {
                s.projectileSpeed.put(p.getId(), v.length());
            }
            flying.add(p.getId());
            double target = s.projectileSpeed.get(p.getId()) * factor;
            double now = v.length();
            // Slower shots are left alone, and near-zero speeds are skipped to avoid dividing by
            // almost nothing.
            if (now > target && now > 1.0E-4) {
                v = v.scale(target / now);
            }
            // Add back part of the projectile's own gravity, scaled by
            // (1 - factor), so slowed shots don't hang in the air.
            double g = p.getGravity();
            if (g > 0.0) {
                // For example, gravity 0.05 with a factor of 0.25 adds 0.0375 to the vertical
                // velocity each tick.
                v = v.add(0.0, g * (1.0 - factor), 0.0);
            }
            p.setDeltaMovement(v);
            // `hurtMarked` makes vanilla push the changed velocity to clients.
            p.hurtMarked = true;
        }
        // Projectiles that left, died or vanished get their captured speed back and stop being
        // tracked.
        for (var it = s.projectileSpeed.int2DoubleEntrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            if (flying.contains(e.getIntKey())) {
                continue;
            }
            restore(level.getEntity(e.getIntKey()), e.getDoubleValue());
            it.remove();
        }

        // The field expires with an announcement; the pulse below is sent every 20 remaining
        // ticks.
        if (--s.dilationTicks <= 0) {
            end(player, s, true);
            return;
        }
        if (s.dilationTicks % 20 == 0) {
            NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 40,
                    (float) r, s.dilationTicks, s.dilationMax), 128);
        }
    }

    static void end(ServerPlayer player, QuantumCoreState s, boolean announce) {
        ServerLevel level = player.serverLevel();
        for (int id : s.slowed) {
            clear(level.getEntity(id));
        }
        s.slowed.clear();
        for (var e : s.projectileSpeed.int2DoubleEntrySet()) {
            restore(level.getEntity(e.getIntKey()), e.getDoubleValue());
        }
        s.projectileSpeed.clear();
        modifier(player.getAttribute(Attributes.MOVEMENT_SPEED), HASTE_ID, 0.0);
        realSlowEnd(player, s);
        // A silent cleanup call (timer already 0, `announce` false, as from `QuantumCore.tick`)
        // undoes state without the end effect or sound.
        boolean was = s.dilationTicks > 0 || announce;
        s.dilationTicks = 0;
        s.sentHash = 0;
        if (!was) {
            return;
        }
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 41,
                0f, 0f, 0f), 128);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.DILATION_OFF.get(), SoundSource.PLAYERS, 0.9f, 1f);
    }

    /**
     * Removing both modifiers by id leaves any other modifiers on the entity intact.
     */
    private static void clear(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity le)) {
            return;
        }
        modifier(le.getAttribute(Attributes.MOVEMENT_SPEED), SLOW_ID, 0.0);
        modifier(le.getAttribute(Attributes.FLYING_SPEED), FLY_ID, 0.0);
    }

    private static void restore(@Nullable Entity entity, double speed) {
        // Only live projectiles are touched, and a stationary one or a zero captured speed is
        // skipped, since there is no direction to scale.
        if (!(entity instanceof Projectile p) || !p.isAlive()) {
            return;
        }
        Vec3 v = p.getDeltaMovement();
        if (v.lengthSqr() > 1.0E-8 && speed > 0) {
            p.setDeltaMovement(v.normalize().scale(speed));
            p.hurtMarked = true;
        }
    }

    /** Add-or-update a multiply modifier; `0` removes it. */
    static void modifier(@Nullable AttributeInstance attribute, ResourceLocation id, double amount) {
        // Missing attributes are ignored, and an amount of 0.0 removes the modifier rather than
        // storing a zero one.
        if (attribute == null) {
            return;
        }
        if (amount == 0.0) {
            if (attribute.hasModifier(id)) {
                attribute.removeModifier(id);
            }
            return;
        }
        AttributeModifier current = attribute.getModifier(id);
        // Rewrites only when the amount differs exactly, so repeated per-tick calls with the same
        // value do nothing.
        if (current == null || current.amount() != amount) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void realSlowStart(ServerPlayer player, QuantumCoreState s) {
        MinecraftServer server = player.server;
        // Applies only when enabled, on an integrated singleplayer server with exactly one player,
        // and once per state.
        if (!QuantumConfig.realSlowMotion() || !server.isSingleplayer()
                || server.getPlayerCount() != 1 || s.realSlow) {
            return;
        }
        ServerTickRateManager rate = server.tickRateManager();
        // `slowedFrom` is taken only when no server is currently slowed, so a second start cannot
        // record the already-lowered rate as the original.
        if (slowedServer == null) {
            slowedFrom = rate.tickrate(); // remember the pre-dilation tick rate
        }
        rate.setTickRate(QuantumConfig.realSlowTickRate());
        slowedServer = server;
        s.realSlow = true;
    }

    private static void realSlowEnd(ServerPlayer player, QuantumCoreState s) {
        if (!s.realSlow) {
            return;
        }
        s.realSlow = false;
        restoreTickRate(player.server);
    }

    /** Restores the shared tick rate if this server was slowed. */
    static void restoreTickRate(@Nullable MinecraftServer server) {
        // A null or different server is ignored; clearing `slowedServer` lets the next slow record
        // a fresh original rate.
        if (server != null && slowedServer == server) {
            server.tickRateManager().setTickRate(slowedFrom);
            slowedServer = null;
        }
    }
}
