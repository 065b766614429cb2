package com.beldaria.singularity_iteration.core.prefab.flight;

import com.beldaria.singularity_iteration.core.api.item.IBatteryItem;
import com.beldaria.singularity_iteration.core.api.item.IJetpackTicker;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Flies a player whose worn chest piece is a jetpack ({@link IJetpackTicker}) while jump is held: each
 * tick the pack pays its EU and the climb speeds up toward its cap. Above {@link #CEILING_Y} a pack
 * gives no lift unless {@link #NO_CEILING} lets it. The last thrust of each player is kept for the
 * sound and its sync.
 */
public final class JetpackFlightController {
    private JetpackFlightController() {}

    /** Climb speed gained per tick of full thrust, blocks per tick. */
    public static final double ACCELERATION = 0.15;
    /** Fastest climb, blocks per tick. */
    public static final double MAX_CLIMB = 0.5;
    /**
     * Compared against the player's Y position; at or above it, no lift is given.
     */
    public static final int CEILING_Y = 256;

    /** Thrust multiplier of a jetpack stack (frame cores raise it). */
    public static ToDoubleFunction<ItemStack> THRUST_SCALE = stack -> 1.0;
    /** Jetpack stacks that fly past the flight ceiling. */
    public static Predicate<ItemStack> NO_CEILING = stack -> false;

    /** One tick of thrust: the game time, the share of full thrust used (0..1) and the pack's sound profile. */
    public record Thrust(long tick, float throttle, String sound) {}

    /**
     * Weak keys let a player's entries go when the player is no longer held elsewhere, with no
     * explicit cleanup.
     */
    private static final Map<Player, Thrust> LAST = new WeakHashMap<>();
    private static final Map<Player, Boolean> JUMPING = new WeakHashMap<>();

    /** The jump key of the player, as its client reports it. */
    public static void setJumping(Player player, boolean jumping) {
        JUMPING.put(player, jumping);
    }

    /** Each player tick: a worn jetpack runs while jump is held. */
    public static void tick(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // A player never reported counts as not jumping.
        if (chest.getItem() instanceof IJetpackTicker pack && JUMPING.getOrDefault(player, false)) {
            pack.tickJetpack(player, chest, player.level());
        }
    }

    /** Lifts the player for one tick, paying {@code euPerTick} from the pack; false when it cannot. */
    public static boolean thrust(Player player, ItemStack pack, long euPerTick, String sound) {
        // Refused before paying: a non-battery item, or a pack holding less than euPerTick, never
        // lifts.
        if (!(pack.getItem() instanceof IBatteryItem battery) || battery.getEnergy(pack) < euPerTick) return false;
        // Above the ceiling nothing is charged.
        if (player.getY() >= CEILING_Y && !NO_CEILING.test(pack)) return false;
        battery.extractEnergy(pack, euPerTick);
        double scale = THRUST_SCALE.applyAsDouble(pack);
        Vec3 motion = player.getDeltaMovement();
        // With scale 1 and a climb of 0.4, the result is min(0.55, max(0.4, 0.5)) = 0.5. With a
        // climb of 0.6, already past the cap, the result stays 0.6: thrust never brakes.
        double climb = Math.min(motion.y + ACCELERATION * scale, Math.max(motion.y, MAX_CLIMB * scale));
        player.setDeltaMovement(motion.x, climb, motion.z);
        // The share of this tick's possible gain that was actually used, clamped to 0.1..1. In the
        // first example above, 0.1 / 0.15 ≈ 0.67. At the cap the gain is 0, which is clamped to
        // 0.1.
        float throttle = (float) Math.max(0.1, Math.min(1.0, (climb - motion.y) / (ACCELERATION * scale)));
        LAST.put(player, new Thrust(player.level().getGameTime(), throttle, sound));
        return true;
    }

    /** The player's last thrust, or null if it never flew. */
    @Nullable
    public static Thrust lastThrust(Player player) {
        return LAST.get(player);
    }

    /** Thrusting this tick or the one before. */
    public static boolean isFlying(Player player) {
        Thrust thrust = LAST.get(player);
        // Counts as flying when the last thrust was this tick or the one before.
        return thrust != null && player.level().getGameTime() - thrust.tick() <= 1;
    }
}
