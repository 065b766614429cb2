package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.Int2BooleanMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Quantum force field: a bubble around the wearer that pushes hostile living
 * entities out, holds incoming projectiles in place and destroys fireball-type
 * ones.
 *
 * Switching the field off throws the held projectiles back as one barrage.
 */
public final class QuantumField {

    private QuantumField() {}

    /**
     * Turns the field on and tells nearby clients about it. The tick counter restarts so the
     * every-2nd and every-20th tick steps count from this moment. Always returns true.
     */
    static boolean start(ServerPlayer player, QuantumCoreState s, int tier) {
        s.fieldOn = true;
        s.fieldTicks = 0;
        s.sentHash = 0;

        NanoPackets.broadcast(player, NanoPackets.Fx.simple(
                player, (byte) 35,
                (float) QuantumConfig.fieldRadius(), tier, 0.0f), 128.0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.FIELD_ON.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /** Per-tick field upkeep: charge, catch, shove. */
    static void tick(ServerPlayer player, QuantumCoreState s) {
        // Any failed requirement stops the field with reason 1, so held projectiles are dropped
        // rather than thrown back. This covers the piece being removed, tier below 2, the module
        // being turned off, the feature being disabled in config, or spectator mode.
        ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.DEFLECTOR);
        if (piece.isEmpty()
                || !SuitModules.isQuantumPiece(piece)
                || SuitModules.tier(piece, SuitModuleType.DEFLECTOR.id()) < 2
                || !SuitModules.isActive(player, SuitModuleType.DEFLECTOR)
                || !QuantumConfig.enabled("force_field")
                || player.isSpectator()) {
            stop(player, s, 1);
            return;
        }

        // The counter advances even on a tick the drain cannot pay for. Keeping the cadence of the
        // later steps does not depend on having energy.
        s.fieldTicks++;
        // Per-tick share of the per-second cost, e.g. 40 per second is 2.0 per tick. If the drain
        // fails, this tick does nothing further, but the field stays on and already held
        // projectiles are not re-zeroed.
        if (!QuantumCore.drain(player, s, QuantumConfig.fieldPerSecond() / 20.0f)) return;

        ServerLevel level = player.serverLevel();
        double r = QuantumConfig.fieldRadius();
        Vec3 c = centre(player);
        // The box is only a coarse pre-filter. The squared-distance tests below trim it to a
        // sphere around the body centre.
        AABB box = new AABB(c, c).inflate(r);
        boolean pvp = QuantumConfig.fieldVsPlayers();

        // 1) CATCH projectiles. Fireball-type projectiles are destroyed;
        //    everything else is HELD by setting its velocity to zero and
        //    re-applying that every tick until it is released.
        {
            FloatArrayList caught = new FloatArrayList();
            for (Projectile p : level.getEntitiesOfClass(Projectile.class, box,
                    e -> e.isAlive() && e.distanceToSqr(c) <= r * r)) {
                if (QuantumActions.friendly(p, player, pvp)) continue;
                if (p instanceof AbstractHurtingProjectile) {
                    // Fireballs, wither skulls, dragon breath — DELETED, not
                    // stopped.
                    if (caught.size() < 96) {
                        caught.add((float) p.getX());
                        caught.add((float) p.getY());
                        caught.add((float) p.getZ());
                    }
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            p.getX(), p.getY(), p.getZ(), 10, 0.15, 0.15, 0.15, 0.25);
                    p.discard();
                    continue;
                }

                if (!s.frozen.containsKey(p.getId())) {
                    // A projectile already moving slower than 0.1 blocks per tick (squared 0.01)
                    // is left alone and never recorded. It therefore takes no part in the barrage.
                    if (p.getDeltaMovement().lengthSqr() < 0.01) continue; // already at rest

                    // Stores the projectile's own no-gravity flag before it is overwritten below.
                    // release() and barrage() restore it from here.
                    s.frozen.put(p.getId(), p.isNoGravity());
                    // Remember the velocity so the barrage can send it back;
                    // cleared together with `frozen` in release().
                    s.frozenVelocity.put(p.getId(), p.getDeltaMovement());
                    if (caught.size() < 96) {
                        caught.add((float) p.getX());
                        caught.add((float) p.getY());
                        caught.add((float) p.getZ());
                    }
                }
                // This runs every tick for held projectiles as well as new ones, because gravity
                // or other forces would otherwise move them again.
                p.setDeltaMovement(Vec3.ZERO);
                p.setNoGravity(true);
                p.hurtMarked = true; // push the stillness to the client
            }

            if (!caught.isEmpty()) {
                NanoPackets.broadcast(player, new NanoPackets.Fx(
                        player.getId(), (byte) 38,
                        (float) c.x, (float) c.y, (float) c.z,
                        (float) r, 0.0f, 0.0f, new int[0], caught.toFloatArray()),
                        96.0);
                level.playSound(null, c.x, c.y, c.z, mio_icif_sounds.FIELD_CATCH.get(),
                        SoundSource.PLAYERS, 0.7f, 0.9f + level.random.nextFloat() * 0.2f);
            }
        }

        // 2) DEFLECT — push affected living entities out of the bubble.
        if (s.fieldTicks % 2 == 0) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    t -> t.distanceToSqr(c) < r * r)) {
                if (!QuantumActions.affects(e, player, pvp)) continue;
                Vec3 away = e.position().subtract(player.position());
                away = new Vec3(away.x, 0.0, away.z);
                // A target standing exactly on the wearer's column has no horizontal direction. It
                // gets a fixed +X push instead of normalizing a zero vector.
                if (away.lengthSqr() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);

                // Harder for closer targets: edge of the bubble is a nudge,
                // melee range is a wall.
                double depth = 1.0 - Math.sqrt(e.distanceToSqr(c)) / r;
                // Push strength runs from 0.35 at the rim (depth 0) to 0.9 at the centre (depth
                // 1). At half the radius it is 0.35 + 0.275 = 0.625.
                Vec3 push = away.normalize().scale(0.35 + 0.55 * depth);
                // The target keeps 30% of its own velocity and gets a fixed 0.12 upward lift so it
                // leaves the ground.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.3).add(push.x, 0.12, push.z));
                e.hurtMarked = true;
            }
        }

        // Slow shimmer so observers can see an active field.
        if (s.fieldTicks % 20 == 0) {
            NanoPackets.broadcast(player, NanoPackets.Fx.simple(player,
                    (byte) 36, (float) r,
                    SuitModules.tier(piece, SuitModuleType.DEFLECTOR.id()), 0.0f),
                    128.0);
        }
    }

    /**
     * Drop the field.
     *
     * @param reason 0 switched off (held projectiles are thrown back), 1 deactivated,
     *               2 lowers the shutdown sound's pitch.
     */
    static void stop(ServerPlayer player, QuantumCoreState s, int reason) {
        // Stopping an inactive field does nothing, so tick() may call stop every tick without
        // repeating the cooldown, packet or sound.
        if (!s.fieldOn) return;
        s.fieldOn = false;
        s.sentHash = 0;

        // Switching the field off sends every held projectile back as one
        // barrage; any other reason just drops them.
        if (reason == 0 && !s.frozen.isEmpty()) {
            // This must run before release(). release() clears frozen and frozenVelocity, which
            // the barrage needs.
            barrage(player, s);
        }

        release(player, s);

        NanoCoreState keys = NanoSuit.state(player);
        int cd = QuantumConfig.fieldCooldown();
        // A cooldown of zero or less stores nothing.
        if (cd > 0) keys.cooldown.put(SuitModuleType.DEFLECTOR.id(), cd);
        keys.dirty();

        NanoPackets.broadcast(player, NanoPackets.Fx.simple(
                player, (byte) 37, reason, 0.0f, 0.0f),
                128.0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.FIELD_OFF.get(), SoundSource.PLAYERS, 0.9f,
                reason == 2 ? 0.8f : 1.0f);
    }

    /** Let everything loose: they will fall and fly normally. */
    static void release(ServerPlayer player, QuantumCoreState s) {
        ServerLevel level = player.serverLevel();
        // Ids whose entity is gone or no longer a projectile are just dropped when the maps are
        // cleared.
        for (Int2BooleanMap.Entry e : s.frozen.int2BooleanEntrySet()) {
            Entity entity = level.getEntity(e.getIntKey());
            if (entity instanceof Projectile p && p.isAlive()) {
                // Restore the gravity it had; give it a whisper of momentum
                // down so it drops rather than hanging where it was caught.
                p.setNoGravity(e.getBooleanValue());
                // The small downward nudge keeps a projectile that has no gravity from hanging in
                // the air.
                p.setDeltaMovement(0.0, -0.05, 0.0);
                p.hurtMarked = true;
            }
        }
        s.frozen.clear();
        s.frozenVelocity.clear();
    }

    /**
     * Release every held projectile as ONE barrage: each one flies at its
     * shooter when that shooter is still alive and nearby on the same level,
     * otherwise back along the heading it was caught with. The player becomes
     * the new owner.
     */
    private static void barrage(ServerPlayer player, QuantumCoreState s) {
        ServerLevel level = player.serverLevel();
        FloatArrayList points = new FloatArrayList();

        ObjectIterator<Int2BooleanMap.Entry> it = s.frozen.int2BooleanEntrySet().iterator();
        while (it.hasNext()) {
            Int2BooleanMap.Entry e = it.next();
            Vec3 v = s.frozenVelocity.get(e.getIntKey());
            Entity entity = level.getEntity(e.getIntKey());
            // Entries that are skipped stay in the maps. release(), which stop() always calls
            // next, drops them.
            if (!(entity instanceof Projectile p) || !p.isAlive() || v == null) continue;

            // Uses the caught speed with a floor of 0.6, so a slow catch still comes back at a
            // usable speed.
            double speed = Math.max(0.6, v.length()); // minimum throw speed
            // Aim at the owner if they're still findable on the same level;
            // otherwise fall back to straight back along the original heading.
            Entity owner = p.getOwner();
            Vec3 dir;
            if (owner != null && owner.isAlive() && owner.level() == level
                    && owner.distanceToSqr(p) < 64 * 64) {
                dir = owner.getBoundingBox().getCenter().subtract(p.position());
            } else {
                dir = v.scale(-1.0);
            }
            // Skips a projectile sitting at the owner's centre, where the direction cannot be
            // normalized.
            if (dir.lengthSqr() < 1.0E-6) continue;

            p.setNoGravity(e.getBooleanValue());
            p.setOwner(player);
            p.setDeltaMovement(dir.normalize().scale(speed));
            p.hurtMarked = true;

            if (points.size() < 96) {
                points.add((float) p.getX());
                points.add((float) p.getY());
                points.add((float) p.getZ());
            }
            // Removes the entry through the iterator so the loop over frozen can continue safely.
            // The matching velocity entry is removed alongside it.
            s.frozenVelocity.remove(e.getIntKey());
            it.remove();
        }

        // When nothing was thrown, there is no packet and no combo.
        if (points.isEmpty()) return;

        NanoPackets.broadcast(player, new NanoPackets.Fx(
                player.getId(), (byte) 49,
                (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                points.size() / 3.0f, 0.0f, 0.0f, new int[0], points.toFloatArray()),
                96.0);

        QuantumSynergies.combo(player, 2);
    }

    static Vec3 centre(ServerPlayer player) {
        return player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
    }
}
