package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.common.armory.ArmoryRegistry;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumLinks;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergy;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Smart Guidance: the suit holds a small set of locked targets and steers each projectile
 * its wearer fires toward one of them, round-robin - with a bounded turn per tick, not a
 * perfect seeker. Each guided shot costs {@link #GUIDED_EU}, paid in full when it is fired;
 * if that cannot be paid the shot flies unguided and costs nothing.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class SmartGuidance {
    private SmartGuidance() {}

    /** Energy cost per guided shot. */
    public static final long GUIDED_EU = 300;

    public static final int MAX_LOCKS = 6;

    /** A guidance run ends when the shot is gone, the target is gone or dead, or after this many ticks. */
    public static final int LIFETIME = 200;

    public static final double RANGE = 96;
    public static final double TURN_DEGREES = 14;
    /**
     * Caps the lock count on the wire and in decoding; maxLocks can reach 12 (10 at MK2 plus 2),
     * so this is the highest value it reaches.
     */
    public static final int LOCK_LIMIT = 12; // payload cap on the wire

    /** Locked entity ids per player. */
    private static final Map<UUID, int[]> LOCKS = new HashMap<>();

    /**
     * The stored index may equal the array length or be past a shorter replacement list; floorMod
     * wraps it when it is read.
     */
    private static final Map<UUID, Integer> NEXT = new HashMap<>(); // round-robin cursor

    /** Turn and predictive are captured at fire, so later suit or synergy changes
     * cannot alter an in-flight run. */
    private record Guided(Projectile projectile, int target, int born, double turn, boolean predictive) {}

    /**
     * Guidance runs share one list across all players and are trimmed from the oldest entry first.
     */
    private static final List<Guided> GUIDED = new ArrayList<>();

    // ── locks ────────────────────────────────────────────────────────────

    static void setLocks(ServerPlayer player, int[] ids) {
        // Ids past the player's current maxLocks are dropped; a shorter list is stored as given.
        if (ids.length == 0) LOCKS.remove(player.getUUID());
        else LOCKS.put(player.getUUID(), ids.length > maxLocks(player) ? Arrays.copyOf(ids, maxLocks(player)) : ids);
    }

    /** MK2 widens the lock list; PREDICTIVE_GUIDANCE adds two more. */
    public static int maxLocks(Player player) {
        int base = SuitModules.tier(player, SuitModuleType.SMART_GUIDANCE) >= 2 ? 10 : MAX_LOCKS;
        return base + (QuantumLinks.active(player, QuantumSynergy.PREDICTIVE_GUIDANCE) ? 2 : 0);
    }

    /** Per-tick turn limit: MK2 turns harder; PREDICTIVE_GUIDANCE adds more. */
    public static double turnDegrees(Player player) {
        double base = SuitModules.tier(player, SuitModuleType.SMART_GUIDANCE) >= 2 ? TURN_DEGREES + 6 : TURN_DEGREES;
        return base + (QuantumLinks.active(player, QuantumSynergy.PREDICTIVE_GUIDANCE) ? 4 : 0);
    }

    public static int[] locks(ServerPlayer player) {
        int[] ids = LOCKS.get(player.getUUID());
        // Returns a copy so callers cannot change the stored locks.
        return ids == null ? new int[0] : ids.clone();
    }

    /** Still worth tracking: alive, in-dimension, in range, not an ally or owned by the player. */
    public static boolean valid(ServerPlayer player, @Nullable Entity target) {
        if (!(target instanceof LivingEntity living) || !living.isAlive() || target == player
                || target.isSpectator()) return false;
        if (target.level() != player.level() || target.distanceToSqr(player) > RANGE * RANGE) return false;
        if (player.isAlliedTo(target)) return false;
        if (target instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID())) return false;
        // Players are tracked only where PvP is allowed, and never in creative.
        if (target instanceof Player other && (!player.server.isPvpAllowed() || other.isCreative())) return false;
        // Nano suit jamming on the target player blocks the lock…
        if (target instanceof Player other && NanoSuit.lockJammed(other)) return false;
        // …and so does its jammer.
        if (target instanceof Player other && NanoSuit.jammerBlocksLock(other)) return false;
        return true;
    }

    // ── fire ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    static void onJoin(EntityJoinLevelEvent event) {
        // Only fresh server-side spawns are handled; projectiles reloaded from chunks are not
        // guided again.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Projectile shot)) return;
        if (!(shot.getOwner() instanceof ServerPlayer player)) return;

        int[] locks = LOCKS.get(player.getUUID());
        if (locks == null || locks.length == 0) return;
        if (!SuitModules.isActive(player, SuitModuleType.SMART_GUIDANCE)) return;
        if (NanoSuit.guidanceJammed(player)) return; // scrambled suits fire true

        // Round-robin across the locks, skipping ids that are no longer valid targets.
        LivingEntity target = null;
        int start = NEXT.getOrDefault(player.getUUID(), 0);
        // Checks at most one pass over the locks, starting at the cursor; the cursor moves only
        // when a valid target is found.
        for (int k = 0; k < locks.length && target == null; k++) {
            int index = Math.floorMod(start + k, locks.length);
            Entity e = player.level().getEntity(locks[index]);
            if (valid(player, e)) {
                target = (LivingEntity) e;
                NEXT.put(player.getUUID(), index + 1);
            }
        }
        if (target == null) return;

        // The full cost is paid up front, or the shot flies unguided.
        ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.SMART_GUIDANCE);
        // If the player wears no piece with the module, or the piece cannot pay the full cost, the
        // shot keeps its original path and nothing is charged.
        if (piece.isEmpty() || !SuitEnergyPool.payAll(player, piece, GUIDED_EU)) return;

        // The shot is first turned straight at the lead point, then tracked every tick.
        Vec3 v = shot.getDeltaMovement();
        double speed = v.length();
        // Predictive shots follow the target mob's navigation path.
        boolean predictive = predictive(player);
        // Near-stationary shots keep their velocity, since a direction taken from a tiny vector is
        // unreliable.
        if (speed > 0.05) {
            Vec3 aim = lead(target, shot.position(), speed, predictive).subtract(shot.position());
            // Only the direction changes; the speed stays the same, so the shot's range and damage
            // scaling are kept.
            if (aim.lengthSqr() > 1.0e-4) shot.setDeltaMovement(aim.normalize().scale(speed));
        }
        // Capture the tuned turn at fire, like predictive: later tier/synergy changes
        // cannot alter an in-flight run.
        GUIDED.add(new Guided(shot, target.getId(), shot.tickCount, turnDegrees(player), predictive));
        // Over 512 runs, the oldest one is dropped, and that shot flies on unguided.
        if (GUIDED.size() > 512) GUIDED.remove(0); // hard ceiling
    }

    // ── guidance ─────────────────────────────────────────────────────────

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        if (GUIDED.isEmpty()) return;
        Iterator<Guided> it = GUIDED.iterator();
        while (it.hasNext()) {
            Guided g = it.next();
            Projectile shot = g.projectile();
            // Age is counted from the projectile's own tickCount, so LIFETIME is 200 of that
            // shot's ticks.
            if (shot.isRemoved() || shot.tickCount - g.born() > LIFETIME
                    || !(shot.level() instanceof ServerLevel level)) { it.remove(); continue; }

            Entity entity = level.getEntity(g.target());
            Vec3 v = shot.getDeltaMovement();
            double speed = v.length();
            if (!(entity instanceof LivingEntity target) || !target.isAlive() || speed < 0.05) { it.remove(); continue; }

            // Predictive shots aim at the predicted position.
            Vec3 want = lead(target, shot.position(), speed, g.predictive()).subtract(shot.position());
            double remaining = want.length();
            // A shot already at its aim point keeps its heading for this tick.
            if (remaining < 0.001) continue;

            Vec3 now = v.scale(1 / speed);
            Vec3 goal = want.scale(1 / remaining);
            // The dot product is clamped so rounding just past ±1 cannot make acos return NaN.
            double angle = Math.acos(Math.max(-1.0, Math.min(1.0, now.dot(goal))));
            double max = Math.toRadians(g.turn());
            // Beyond the turn limit, the new heading blends the current and goal directions by
            // max/angle; for example, a 14° limit against a 70° error blends 20% toward the goal.
            Vec3 dir = angle <= max ? goal
                    : now.scale(1 - max / angle).add(goal.scale(max / angle)).normalize();

            shot.setDeltaMovement(dir.scale(speed));
            // Makes the server send the new velocity to clients.
            shot.hurtMarked = true;
            // Sparse trail particles so guided shots are visible to everyone.
            if (shot.tickCount % 2 == 0) {
                Vec3 back = shot.position().subtract(dir.scale(0.35));
                level.sendParticles(ArmoryRegistry.CORE.get(), back.x, back.y, back.z, 1, 0.02, 0.02, 0.02, 0);
            }
        }
    }

    /** Default lead: box centre + time-to-reach × velocity (flat when on ground), capped at 40 ticks. */
    static Vec3 lead(LivingEntity target, Vec3 from, double speed) {
        Vec3 centre = target.getBoundingBox().getCenter();
        // The speed floor of 0.05 keeps the division finite; for example, 20 blocks at speed 2
        // gives 10 ticks of lead.
        double t = from.distanceTo(centre) / Math.max(0.05, speed);
        Vec3 vel = target.getDeltaMovement();
        if (target.onGround()) vel = new Vec3(vel.x, 0, vel.z);
        return centre.add(vel.scale(Math.min(t, 40)));
    }

    /** Predictive shots use the path-following lead, others the default lead. */
    static Vec3 lead(LivingEntity target, Vec3 from, double speed, boolean predictive) {
        return predictive ? predictiveLead(target, from, speed) : lead(target, from, speed);
    }

    /** Whether the PREDICTIVE_GUIDANCE synergy is active. */
    static boolean predictive(Player player) {
        return QuantumLinks.active(player, QuantumSynergy.PREDICTIVE_GUIDANCE);
    }

    static Vec3 predictiveLead(LivingEntity target, Vec3 from, double speed) {
        Vec3 centre = target.getBoundingBox().getCenter();
        // Path nodes are at foot level, so this offset lifts the prediction back up to the body
        // centre.
        double lift = centre.y - target.getY(); // bounding-box centre above the feet
        // Time-to-reach depends on where the target will be, which depends on the time,
        // so refine the estimate three times.
        Vec3 aim = centre;
        // Each pass recomputes flight time to the latest aim point; three passes is a fixed count,
        // with no convergence test.
        for (int i = 0; i < 3; i++) {
            double t = Math.min(40, from.distanceTo(aim) / Math.max(0.05, speed));
            aim = predictedFeet(target, t).add(0, lift, 0);
        }
        return aim;
    }

    /** Feet position {@code ticks} later: walk the mob's own nav path if it has one
     * (so a target running the corner is caught at the corner), else flat velocity. */
    static Vec3 predictedFeet(LivingEntity target, double ticks) {
        Vec3 vel = target.getDeltaMovement();
        double ground = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        if (target instanceof Mob mob && ground > 0.01) {
            Path path = mob.getNavigation().getPath();
            if (path != null && !path.isDone()) {
                Vec3 at = target.position();
                // Walking distance uses the current horizontal speed, assumed constant along the
                // path.
                double left = ground * ticks;
                for (int i = path.getNextNodeIndex(); i < path.getNodeCount() && left > 0; i++) {
                    Vec3 node = Vec3.atBottomCenterOf(path.getNodePos(i));
                    double d = node.distanceTo(at);
                    // Interpolates within the path segment where the walking distance runs out.
                    if (d >= left) return at.add(node.subtract(at).scale(left / d));
                    left -= d;
                    at = node;
                }
                return at; // end of the known path
            }
        }
        // Grounded targets are not led vertically, so a small bounce does not lift the aim.
        if (target.onGround()) vel = new Vec3(vel.x, 0, vel.z);
        return target.position().add(vel.scale(ticks));
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LOCKS.remove(event.getEntity().getUUID());
        NEXT.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onStopped(ServerStoppedEvent event) {
        LOCKS.clear();
        NEXT.clear();
        GUIDED.clear();
    }

    /** Client sends its whole target set, which replaces the previous one. */
    public record Locks(int[] ids) implements CustomPacketPayload {
        public static final Type<Locks> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("mio_icif", "guidance_locks"));
        public static final StreamCodec<ByteBuf, Locks> CODEC = StreamCodec.of(
                (buf, p) -> {
                    FriendlyByteBuf b = new FriendlyByteBuf(buf);
                    // The encoder silently truncates to LOCK_LIMIT, so a larger array still sends
                    // without error.
                    int n = Math.min(LOCK_LIMIT, p.ids.length);
                    b.writeVarInt(n);
                    for (int i = 0; i < n; i++) b.writeVarInt(p.ids[i]);
                },
                buf -> {
                    FriendlyByteBuf b = new FriendlyByteBuf(buf);
                    int n = b.readVarInt();
                    // Reject rather than clamp out-of-range counts.
                    if (n < 0 || n > LOCK_LIMIT) throw new DecoderException("too many guidance locks: " + n);
                    int[] ids = new int[n];
                    for (int i = 0; i < n; i++) ids[i] = b.readVarInt();
                    return new Locks(ids);
                }
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
