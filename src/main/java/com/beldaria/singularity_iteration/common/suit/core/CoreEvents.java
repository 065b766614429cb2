/*
 * Server-side effects of two frame cores. Two event handlers cancel fall damage and knockback for
 * any entity that FrameCores.anchored reports as anchored. discharge is not an event handler; it
 * is called when a player fires the core burst. It checks for the propulsion core, the player's
 * cooldown in NanoCoreState and the suit energy, then pays the cost and starts the cooldown. It
 * then damages and pushes living entities within a sphere, deflects projectiles, and broadcasts an
 * effect packet and a sound. A failed check sends an effect of type 14 carrying one of the DENY_
 * reasons to that player alone.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoCoreState;
import com.beldaria.singularity_iteration.common.suit.nano.NanoPackets;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

@EventBusSubscriber(modid = "mio_icif")
public final class CoreEvents {

    /**
     * Key of the discharge cooldown in NanoCoreState.cooldown; it is read before firing and set to
     * the configured tick count after paying.
     */
    public static final String DISCHARGE_KEY = "core_discharge";

    /** Feedback reason: the burst only works with the propulsion core installed. */
    public static final int DENY_NO_CORE = 0;
    /** Feedback reason: the burst is still cooling down. */
    public static final int DENY_COOLDOWN = 1;
    /** Feedback reason: the suit cannot pay the discharge. */
    public static final int DENY_ENERGY = 2;

    private CoreEvents() {
    }

    /**
     * Enforces the anchor of the graviton core: an anchored entity does not
     * take fall damage.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Only the server cancels the fall; on the client the event passes through untouched.
        if (event.getEntity().level().isClientSide) return;
        if (FrameCores.anchored(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** An anchored entity does not get knocked back at all. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (FrameCores.anchored(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * The propulsion core (if installed and active) discharges around the
     * player — paid for by the suit energy pool, blocked by a cooldown.
     */
    public static void discharge(ServerPlayer player) {
        // Spectators and dead players get no deny message; the call just returns.
        if (player.isSpectator() || !player.isAlive()) return;
        if (!FrameCores.active(player, FrameCore.PROPULSION)) {
            deny(player, DENY_NO_CORE);
            return;
        }
        NanoCoreState s = NanoSuit.state(player);
        if (s.cooldown(DISCHARGE_KEY) > 0) {
            deny(player, DENY_COOLDOWN);
            return;
        }
        // The chest stack that carries the propulsion core, used as the source for both the energy
        // check and the extraction.
        ItemStack chest = FrameCores.wornWith(player, FrameCore.PROPULSION);
        long cost = CoreConfig.dischargeEu();
        if (!SuitModules.canPay(player, chest, cost)) {
            deny(player, DENY_ENERGY);
            return;
        }
        // Energy is taken and the cooldown started before any target is searched, so a burst with
        // nobody in range still costs the full price.
        SuitModules.extract(player, chest, cost);
        s.cooldown.put(DISCHARGE_KEY, CoreConfig.dischargeCooldown());

        ServerLevel level = player.serverLevel();
        double r = CoreConfig.dischargeRadius();
        // The centre sits at half the player's height; for a player 1.8 blocks tall, that is 0.9
        // above the feet.
        Vec3 c = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        // A cube with sides of 2r around the centre; the squared-distance test in the filter below
        // trims it to a sphere of radius r.
        AABB box = new AABB(c, c).inflate(r);
        // Players are hit only when both the config switch and the server's PvP setting allow it.
        boolean pvp = CoreConfig.dischargeVsPlayers() && player.server.isPvpAllowed();
        float damage = (float) CoreConfig.dischargeDamage();
        double push = CoreConfig.dischargePush();

        IntArrayList targets = new IntArrayList();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, candidate ->
                candidate != player && candidate.isAlive() && !candidate.isSpectator()
                        && candidate.distanceToSqr(c) <= r * r)) {
            // Allies and own pets are spared.
            if (player.isAlliedTo(e)) continue;
            if (e instanceof OwnableEntity own
                    && player.getUUID().equals(own.getOwnerUUID())) continue;
            if (e instanceof Player other) {
                if (!pvp || other.isCreative()) continue;
            }
            Vec3 away = e.position().subtract(player.position());
            Vec3 flat = new Vec3(away.x, 0.0D, away.z);
            // Horizontal distance is measured from the player's feet and clamped to at least 0.5,
            // which keeps the scale below from dividing by almost nothing.
            double d = Math.max(0.5D, flat.length());
            // With r = 7 and d = 4, falloff = 1 - 4/8 = 0.5, so the damage factor is 0.6 + 0.4 *
            // 0.5 = 0.8 and 10 damage becomes 8.
            double falloff = 1.0D - Math.min(1.0D, d / (r + 1.0D));

            if (damage > 0.0F) {
                e.hurt(player.damageSources().playerAttack(player), damage * (float) (0.6D + 0.4D * falloff));
            }
            // An entity almost straight above or below the player has no horizontal direction, so
            // the player's look vector with its vertical part zeroed is used instead.
            Vec3 dir = flat.lengthSqr() < 1.0E-4D
                    ? player.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D)
                    : flat.scale(1.0D / d);
            // Anchored entities are not pushed by the wave.
            if (!FrameCores.anchored(e)) {
                // With push 1.6 and falloff 0.5, the horizontal kick is 1.6 * 0.7 = 1.12 along
                // dir, and the upward kick is 0.35 + 0.125 = 0.475.
                e.push(dir.x * push * (0.4D + 0.6D * falloff), 0.35D + 0.25D * falloff,
                        dir.z * push * (0.4D + 0.6D * falloff));
                // hurtMarked makes the server send the changed velocity to clients.
                e.hurtMarked = true;
            }
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, e.getX(), e.getY() + e.getBbHeight() * 0.5D, e.getZ(),
                    12, 0.3D, 0.4D, 0.3D, 0.4D);
            // Only the first 48 entity ids go into the effect packet; entities beyond that are
            // still hit and pushed.
            if (targets.size() < 48) targets.add(e.getId());
        }

        // Deflect projectiles away from the centre of the discharge.
        for (Projectile p : level.getEntitiesOfClass(Projectile.class, box,
                shot -> shot.isAlive() && shot.getOwner() != player)) {
            // Projectiles shot by other players are deflected only when pvp holds; the filter
            // already skips the discharging player's own shots.
            if (p.getOwner() instanceof Player && !pvp) continue;
            Vec3 away = p.position().subtract(c);
            if (away.lengthSqr() < 1.0E-4D) continue;
            // The new velocity points away from the centre and keeps the old speed, but is never
            // slower than 0.6.
            p.setDeltaMovement(away.normalize().scale(Math.max(0.6D, p.getDeltaMovement().length())));
            p.hurtMarked = true;
        }

        // Effect type 13 carries the discharge centre and radius as floats, plus the ids of the
        // hit entities.
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(), (byte) 13,
                        (float) c.x, (float) c.y, (float) c.z, (float) r, 0.0F, 0.0F,
                        targets.toIntArray(), new float[0]),
                96.0D);
        level.playSound(null, c.x, c.y, c.z, mio_icif_sounds.CORE_DISCHARGE.get(), SoundSource.PLAYERS,
                1.3F, 1.0F);
    }

    /**
     * Sends effect type 14 with the given DENY_ reason only to this player.
     */
    private static void deny(ServerPlayer player, int reason) {
        SuitPackets.send(player, NanoPackets.Fx.simple(player, (byte) 14, reason, 0.0F, 0.0F));
    }
}
