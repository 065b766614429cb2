/*
 * Handles a player's request to fire a suit burst on the server: request runs a fixed chain of
 * checks, sends one deny code on the first failure, then hands off to a built-in handler or an
 * addon registry entry. Only when that handler reports success does request charge reserve,
 * cooldown and heat on the player's NanoCoreState. The handlers share that state object and
 * announce their effects through NanoPackets messages told apart by a byte kind code. Optical camo
 * is the one effect held over time: startCamo begins it, tickCamo drains reserve on each call, and
 * endCamo stops it and applies its cooldown.
 */
package com.beldaria.singularity_iteration.common.suit.nano;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.UnitRef;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumActions;
import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleRegistry;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NanoBursts {
    private NanoBursts() {}

    /**
     * Entity types in this tag are stunned by the EMP; creepers are stunned whether or not they
     * are tagged.
     */
    public static final TagKey<EntityType<?>> EMP_SENSITIVE = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "emp_sensitive"));

    /**
     * Reason codes carried in the int slot of the kind-5 packet that deny sends; DENY_NONE covers
     * both a missing unit and a unit without a burst spec.
     */
    public static final int DENY_NONE = 0;
    public static final int DENY_OFF = 1;
    public static final int DENY_OVERHEAT = 2;
    public static final int DENY_COOLDOWN = 3;
    public static final int DENY_RESERVE = 4;
    public static final int DENY_CONFLICT = 5;

    public static final int DASH_TICKS = 6;

    /**
     * Order matters: quantum actions and the camo toggle-off come before the piece, overheat,
     * cooldown and reserve checks, so an active camo can be dropped even when overheated or out of
     * reserve.
     */
    static void request(ServerPlayer player, int slot, float forward, float strafe) {
        if (player.isSpectator() || !player.isAlive()) {
            return;
        }
        NanoCoreState s = NanoSuit.state(player);
        UnitRef unit = NanoSuit.effectiveBurst(player, s.primary, s.secondary, slot);
        if (unit == null) {
            deny(player, DENY_NONE);
            return;
        }
        if (QuantumActions.isAction(unit)) {
            QuantumActions.request(player, s, unit, input(player, forward, strafe));
            return;
        }
        SuitModuleType type = unit.builtin();
        // Cancelling camo charges no reserve or heat, but endCamo still starts the camo cooldown;
        // reason 0 marks this manual end.
        if (type == SuitModuleType.OPTICAL_CAMO && s.camoActive()) {
            endCamo(player, s, 0);
            return;
        }
        ItemStack piece = SuitModules.wornPieceWith(player, unit);
        // Built-in types read their toggle from NanoSuit.active, addon units from
        // SuitModules.isActive.
        boolean toggled = type != null
                ? NanoSuit.active(player, type) : SuitModules.isActive(player, unit);
        if (piece.isEmpty() || !SuitModules.isNanoPiece(piece) || !toggled) {
            deny(player, DENY_OFF);
            return;
        }
        SuitBurstSpec spec = NanoSuit.burstSpec(unit);
        if (spec == null) {
            deny(player, DENY_NONE);
            return;
        }
        if (s.overheated) {
            deny(player, DENY_OVERHEAT);
            return;
        }
        if (s.cooldown(unit.key()) > 0) {
            deny(player, DENY_COOLDOWN);
            return;
        }
        // The full cost must be available even for sustained bursts, which are not charged below.
        if (s.reserve < spec.reserveCost()) {
            deny(player, DENY_RESERVE);
            return;
        }
        // Camo and kinetic mesh exclude each other in both directions.
        if ((type == SuitModuleType.OPTICAL_CAMO && s.meshTicks > 0)
                || (type == SuitModuleType.KINETIC_MESH && s.camoActive())) {
            deny(player, DENY_CONFLICT);
            return;
        }

        Vec3 input = input(player, forward, strafe);
        // Tier is floored at 1, so a stored tier of 0 reaches the handlers and packets as 1.
        int tier = Math.max(1, SuitModules.tier(piece, unit.key()));
        boolean fired;
        if (type == SuitModuleType.MYOFIBER) {
            fired = dash(player, s, input, tier);
        } else if (type == SuitModuleType.EMP_EMITTER) {
            fired = emp(player, s, tier);
        } else if (type == SuitModuleType.OPTICAL_CAMO) {
            fired = startCamo(player, s);
        } else if (type == SuitModuleType.RECON_CLOUD) {
            fired = recon(player, s, tier);
        } else if (type == SuitModuleType.KINETIC_MESH) {
            fired = startMesh(player, s, tier);
        } else {
            SuitModuleRegistry.Entry entry = SuitModuleRegistry.get(unit.key());
            fired = false;
            if (entry != null && entry.burst() != null) {
                // An addon burst that throws is logged and counted as not fired, so nothing is
                // charged.
                try {
                    fired = entry.burst().fire(player, piece, input);
                } catch (RuntimeException e) {
                    Singularity_Iteration.LOGGER.error("Addon burst {} failed", unit.key(), e);
                }
            }
        }
        // A handler that returns false sends no deny packet and charges no reserve, cooldown or
        // heat.
        if (!fired) {
            return;
        }
        // For camo, the reserve drain and the cooldown come from tickCamo and endCamo instead.
        if (!spec.sustained()) {
            s.reserve = Math.max(0F, s.reserve - spec.reserveCost());
            if (spec.cooldownTicks() > 0) {
                s.cooldown.put(unit.key(), spec.cooldownTicks());
            }
        }
        // Heat is added whether or not the burst is sustained.
        NanoSuit.addHeat(player, s, spec.heat());
        // sentHash is set to 0 after each change to the core state in this class, as in startMesh,
        // endMesh and endCamo.
        s.sentHash = 0;
    }

    private static void deny(ServerPlayer player, int reason) {
        // Sent only to the requesting player, unlike the other effect packets here, which are
        // broadcast.
        SuitPackets.send(player, NanoPackets.Fx.simple(player, (byte) 5,
                reason, 0F, 0F));
    }

    /** Rotates the movement input by the player's yaw into a world-space horizontal direction. */
    static Vec3 input(Player player, float forward, float strafe) {
        // Inputs shorter than 0.01 count as no input; longer than 1 are normalized, so a diagonal
        // (1, 1) becomes length 1 rather than about 1.414.
        Vec3 in = new Vec3(strafe, 0D, forward);
        if (in.lengthSqr() < 1.0E-4D) {
            return Vec3.ZERO;
        }
        if (in.lengthSqr() > 1D) {
            in = in.normalize();
        }
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double sin = Mth.sin(yaw);
        double cos = Mth.cos(yaw);
        // Rotation example: at yaw 0, sin 0 and cos 1 give (strafe, 0, forward), so forward points
        // to +Z; at yaw 90, sin 1 and cos 0 give (-forward, 0, strafe), so forward points to -X.
        return new Vec3(in.x * cos - in.z * sin, 0D, in.z * cos + in.x * sin);
    }

    private static boolean dash(ServerPlayer player, NanoCoreState s, Vec3 input, int tier) {
        // Refused while riding or elytra flying; request then charges nothing.
        if (player.isPassenger() || player.isFallFlying()) {
            return false;
        }
        // With no movement input the dash follows the flat look direction; looking straight up or
        // down leaves that at zero, and the dash is refused.
        Vec3 dir = input.lengthSqr() > 0.01D ? input.normalize() : horizontalLook(player);
        if (dir.lengthSqr() < 1.0E-4D) {
            return false;
        }
        s.dashTicks = 10;
        // No motion is applied on the server; the kind-0 packet carries start position, the x and
        // z of the direction, the distance and the tier, with a range argument of 96.
        player.fallDistance = 0F;
        // Tier 2 and above add 2 to the configured distance.
        int distance = NanoConfig.dashDistance() + (tier >= 2 ? 2 : 0);
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(), (byte) 0,
                (float) player.getX(), (float) player.getY(), (float) player.getZ(),
                (float) dir.x, (float) dir.z, distance, new int[] {tier}, new float[0]), 96D);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.NANO_DASH.get(), SoundSource.PLAYERS, 0.9F,
                0.95F + player.getRandom().nextFloat() * 0.1F);
        return true;
    }

    static Vec3 horizontalLook(Player player) {
        Vec3 look = player.getViewVector(1F);
        Vec3 flat = new Vec3(look.x, 0D, look.z);
        return flat.lengthSqr() < 1.0E-4D ? Vec3.ZERO : flat.normalize();
    }

    private static boolean emp(ServerPlayer player, NanoCoreState s, int tier) {
        ServerLevel level = player.serverLevel();
        // Example: a configured radius of 6 becomes 8 at tier 2. The box is a cube of side 2r
        // around mid-body height, and the distanceToSqr filters narrow it to a sphere.
        double r = NanoConfig.empRadius() + (tier >= 2 ? 2D : 0D);
        Vec3 c = player.position().add(0D, player.getBbHeight() * 0.5D, 0D);
        AABB box = new AABB(c, c).inflate(r);
        // Players are affected only when both the config and the server allow PvP.
        boolean pvp = NanoConfig.empVsPlayers() && player.server.isPvpAllowed();
        FloatArrayList points = new FloatArrayList();
        for (Projectile p : level.getEntitiesOfClass(Projectile.class, box,
                e -> e.isAlive() && e.distanceToSqr(c) <= r * r)) {
            // Own projectiles are always skipped, and other players' projectiles are skipped
            // without PvP.
            if (p.getOwner() == player || (p.getOwner() instanceof Player && !pvp)) {
                continue;
            }
            // At most 96 floats, which is 32 positions, go into the packet; projectiles past that
            // cap are still neutralized.
            if (points.size() < 96) {
                points.add((float) p.getX());
                points.add((float) p.getY());
                points.add((float) p.getZ());
            }
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY(), p.getZ(),
                    8, 0.15D, 0.15D, 0.15D, 0.3D);
            // Tridents are turned back at a tenth of their speed instead of being removed.
            if (p instanceof ThrownTrident) {
                p.setDeltaMovement(p.getDeltaMovement().scale(-0.1D));
            } else {
                p.discard();
            }
        }

        IntArrayList targets = new IntArrayList();
        // Integer math: tier 1 gives stun*2/2, which is the configured value; tier 2 gives
        // stun*3/2, so 100 becomes 150 and 5 becomes 7.
        int stun = NanoConfig.empStunTicks() * (tier >= 2 ? 3 : 2) / 2;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && e.distanceToSqr(c) <= r * r)) {
            boolean hit = false;
            // Creepers always have their swell reversed and count as hit, even without the tag.
            if (e instanceof Creeper creeper) {
                creeper.setSwellDir(-1);
                hit = true;
            }
            if (e.getType().is(EMP_SENSITIVE) || e instanceof Creeper) {
                if (stun > 0) {
                    e.addEffect(new MobEffectInstance(SuitRegistry.EMP_STUN, stun, 0, false, true), player);
                }
                if (e instanceof Mob mob && mob.getTarget() == player) {
                    mob.setTarget(null);
                }
                hit = true;
            }
            // A hit player in PvP loses an active camo with reason 1 and has guidance jammed for
            // 60 ticks; creative players are skipped.
            if (e instanceof ServerPlayer other && pvp && !other.isCreative()) {
                NanoCoreState os = other.getExistingData(SuitRegistry.NANO_CORE).orElse(null);
                if (os != null && os.camoActive()) {
                    endCamo(other, os, 1);
                }
                NanoSuit.state(other).guidanceJamUntil = level.getGameTime() + 60L;
                hit = true;
            }
            // At most 48 target ids are sent, although every entity in range is still affected.
            if (hit && targets.size() < 48) {
                targets.add(e.getId());
            }
        }
        // Firing the EMP also ends the user's own camo with reason 1 and sets their lock jam for
        // 60 ticks.
        if (s.camoActive()) {
            endCamo(player, s, 1);
        }
        s.lockJamUntil = level.getGameTime() + 60L;
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(), (byte) 1,
                (float) c.x, (float) c.y, (float) c.z, (float) r, tier, 0F,
                targets.toIntArray(), points.toFloatArray()), 96D);
        level.playSound(null, c.x, c.y, c.z, mio_icif_sounds.NANO_EMP.get(), SoundSource.PLAYERS,
                1.2F, 1F);
        return true;
    }

    private static boolean startCamo(ServerPlayer player, NanoCoreState s) {
        // The count starts at 1; tickCamo raises it and endCamo resets it to 0.
        s.camoTicks = 1;
        for (Mob mob : player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(48D), m -> m.getTarget() == player)) {
            // Mobs within the 48-block box that target the player drop them unless they are within
            // 2.5 blocks (6.25 squared).
            if (mob.distanceToSqr(player) > 2.5D * 2.5D) {
                mob.setTarget(null);
            }
        }
        // The first float is 1 when camo is configured to apply against players, otherwise 0.
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 2,
                NanoConfig.camoVsPlayers() ? 1F : 0F, 0F, 0F), 128D);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.NANO_CAMO_ON.get(), SoundSource.PLAYERS, 0.7F, 1F);
        return true;
    }

    static void tickCamo(ServerPlayer player, NanoCoreState s) {
        SuitBurstSpec spec = NanoConfig.burst(SuitModuleType.OPTICAL_CAMO);
        s.camoTicks++;
        // The cost is per second, with 6 used when no spec exists, and is cut to 0.75 at tier 2
        // and above. Each call drains a twentieth of it: cost 6 at tier 2 gives 4.5 per second, or
        // 0.225 per call.
        float perSecond = (spec == null ? 6 : spec.reserveCost())
                * (SuitModules.tier(player, SuitModuleType.OPTICAL_CAMO) >= 2 ? 0.75F : 1F);
        s.reserve = Math.max(0F, s.reserve - perSecond / 20F);
        // Running out of reserve or time is checked first and ends with reason 2; module off,
        // overheat or spectator mode end with reason 1.
        if (s.reserve <= 0F || s.camoTicks > NanoSuit.camoMaxTicks(player)) {
            endCamo(player, s, 2);
            return;
        }
        if (!NanoSuit.active(player, SuitModuleType.OPTICAL_CAMO) || s.overheated
                || player.isSpectator()) {
            endCamo(player, s, 1);
            return;
        }
        // Every 20th count sends a kind-4 refresh with the same players flag as the start packet.
        if (s.camoTicks % 20 == 0) {
            NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 4,
                    NanoConfig.camoVsPlayers() ? 1F : 0F, 0F, 0F), 128D);
        }
    }

    private static boolean recon(ServerPlayer player, NanoCoreState s, int tier) {
        ServerLevel level = player.serverLevel();
        // Example: a configured range of 24 becomes 32 at tier 2, and the search switches from a
        // forward cone to a full sphere.
        double range = NanoConfig.reconRange() * (tier >= 2 ? 4D / 3D : 1D);
        boolean sphere = tier >= 2;
        int ticks = tier >= 2 ? 300 : 200;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1F);
        boolean players = NanoConfig.reconVsPlayers() && player.server.isPvpAllowed();
        IntArrayList targets = new IntArrayList();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            if (e instanceof Player && !players) {
                continue;
            }
            // Distance is measured from the eye to the target's box center; this trims the corners
            // of the cubic search box.
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double d = to.length();
            if (d > range || d < 1.0E-3D) {
                continue;
            }
            // 0.707 is about cos 45°, so tier 1 keeps only targets within 45° of the view
            // direction.
            if (!sphere && look.dot(to.scale(1D / d)) < 0.707D) {
                continue;
            }
            targets.add(e.getId());
            // Scanning stops at 48 targets, so more distant or later entities are left out.
            if (targets.size() >= 48) {
                break;
            }
        }
        s.reconTicks = ticks;
        s.reconMax = ticks;
        // Kind 10 goes only to the user, with duration, tier and target ids; kind 11 is broadcast
        // with the eye position, look vector, rounded range and sphere flag.
        SuitPackets.send(player, new NanoPackets.Fx(player.getId(), (byte) 10,
                (float) eye.x, (float) eye.y, (float) eye.z, ticks, tier, 0F,
                targets.toIntArray(), new float[0]));
        NanoPackets.broadcast(player, new NanoPackets.Fx(player.getId(), (byte) 11,
                (float) eye.x, (float) eye.y, (float) eye.z, (float) look.x,
                (float) look.y, (float) look.z, new int[] {(int) Math.round(range),
                        sphere ? 1 : 0}, new float[0]), 96D);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.NANO_RECON.get(), SoundSource.PLAYERS, 0.8F, 1F);
        return true;
    }

    private static boolean startMesh(ServerPlayer player, NanoCoreState s, int tier) {
        // Mesh lasts 120 ticks, or 160 at tier 2 and above.
        int ticks = tier >= 2 ? 160 : 120;
        s.meshTicks = ticks;
        s.meshMax = ticks;
        s.sentHash = 0;
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 7,
                ticks, tier, 0F), 128D);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.NANO_MESH_ON.get(), SoundSource.PLAYERS, 0.9F, 1F);
        return true;
    }

    /**
     * Unlike endCamo, this sets no cooldown, plays no sound and does not check whether mesh was
     * running.
     */
    static void endMesh(ServerPlayer player, NanoCoreState s) {
        s.meshTicks = 0;
        s.sentHash = 0;
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 8,
                0F, 0F, 0F), 128D);
    }

    /**
     * Nothing happens unless camo is active, so repeated calls send nothing. Reason 0 comes from a
     * manual toggle, 1 from the EMP or a forced stop, and 2 from running out of reserve or time;
     * reason 1 lowers the sound pitch to 0.8.
     */
    public static void endCamo(ServerPlayer player, NanoCoreState s, int reason) {
        if (!s.camoActive()) {
            return;
        }
        s.camoTicks = 0;
        SuitBurstSpec spec = NanoConfig.burst(SuitModuleType.OPTICAL_CAMO);
        if (spec != null && spec.cooldownTicks() > 0) {
            // The cooldown is set for every reason, keyed by OPTICAL_CAMO.id().
            s.cooldown.put(SuitModuleType.OPTICAL_CAMO.id(), spec.cooldownTicks());
        }
        s.sentHash = 0;
        NanoPackets.broadcast(player, NanoPackets.Fx.simple(player, (byte) 3,
                reason, 0F, 0F), 128D);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                mio_icif_sounds.NANO_CAMO_OFF.get(), SoundSource.PLAYERS, 0.7F,
                reason == 1 ? 0.8F : 1F);
    }
}
