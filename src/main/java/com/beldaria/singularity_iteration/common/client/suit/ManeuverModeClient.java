package com.beldaria.singularity_iteration.common.client.suit;

import com.beldaria.singularity_iteration.common.client.flight.JetpackSoundClient;
import com.beldaria.singularity_iteration.common.flight.JetpackThrustSync;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Maneuver flight as the client sees it, from the jetpack's thrust: the local player's own controller, any other
 * player's as the thrust packet last reported it. Per flier it keeps the eased throttle, the deflection field that
 * builds while the thrust lasts and fades after, and when the flight began, for the rocket rig's drawing.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class ManeuverModeClient {
    /** Field gained per tick of thrust, lost per tick without. */
    private static final float FIELD_RISE = 0.1F, FIELD_FALL = 0.05F;

    /**
     * The prev values hold the last tick's state so drawing can interpolate by the partial tick.
     */
    private static final class Visual {
        float throttle, prevThrottle, field, prevField;
        /**
         * Wall-clock time rather than game ticks, so the clock keeps running when ticks stop.
         */
        final long startMs = System.currentTimeMillis();
    }

    /**
     * Keyed by entity id. pruneVisuals drops ids that no longer name a player in the level.
     */
    private static final Map<Integer, Visual> VISUALS = new HashMap<>();

    private ManeuverModeClient() {}

    /** The throttle of the player's running thrust, 0 without one. */
    private static float thrust(Player player) {
        if (player == Minecraft.getInstance().player) {
            JetpackFlightController.Thrust thrust = JetpackFlightController.lastThrust(player);
            // The local throttle counts only when the thrust packs to a non-zero value at this
            // game time.
            return JetpackThrustSync.pack(thrust, player.level().getGameTime()) == 0 ? 0F : thrust.throttle();
        }
        // The packet carries the throttle in three bands, as the thruster sound reads them.
        return switch (JetpackSoundClient.remoteState(player.getId()) & 0xF) {
            case 0 -> 0F;
            case 1 -> 0.35F;
            case 2 -> 0.6F;
            default -> 1F;
        };
    }

    public static boolean inManeuver(Player player) {
        return thrust(player) > 0F;
    }

    public static float throttleOf(Player player, float partial) {
        Visual v = VISUALS.get(player.getId());
        // A flier without visuals reports its raw thrust rather than an eased value.
        return v == null ? thrust(player) : Mth.lerp(partial, v.prevThrottle, v.throttle);
    }

    public static float deflectionField(Player player, float partial) {
        Visual v = VISUALS.get(player.getId());
        return v == null ? 0F : Mth.lerp(partial, v.prevField, v.field);
    }

    /** Seconds since the flier's visuals began, the clock of the plumes' flicker. */
    public static float visualTime(Player player) {
        Visual v = VISUALS.get(player.getId());
        return v == null ? 0F : (System.currentTimeMillis() - v.startMs) / 1000F;
    }

    /**
     * The four thrusters' output (right arm, left arm, right leg, left leg), or null out of maneuver: the legs carry
     * the lift at the throttle, the arms steer and burn with the flier's speed across the ground.
     */
    @Nullable
    public static float[] thrusterOutput(AbstractClientPlayer player) {
        if (!inManeuver(player)) return null;
        float throttle = throttleOf(player, 1F);
        Vec3 motion = player.getDeltaMovement();
        // Horizontal speed is measured against 0.5 blocks per tick; at that speed or faster, steer
        // is full.
        float steer = Mth.clamp((float) Math.sqrt(motion.x * motion.x + motion.z * motion.z) / 0.5F, 0F, 1F);
        // The arms burn from 35% of the throttle at rest up to the full throttle. At throttle 1
        // and 0.25 blocks per tick, steer is 0.5 and the arms burn 0.675.
        float arms = throttle * (0.35F + 0.65F * steer);
        return new float[]{arms, arms, throttle, throttle};
    }

    /** Drops the visuals of fliers no longer in the level; all of them without one. */
    public static void pruneVisuals(@Nullable Level level) {
        // A null level, as when leaving a world, clears every flier.
        if (level == null) VISUALS.clear();
        else VISUALS.keySet().removeIf(id -> !(level.getEntity(id) instanceof Player));
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        for (Player player : mc.level.players()) {
            float target = thrust(player);
            Visual v = VISUALS.get(player.getId());
            if (v == null) {
                // No entry is made for a player who is not thrusting.
                if (target <= 0F) continue;
                VISUALS.put(player.getId(), v = new Visual());
            }
            v.prevThrottle = v.throttle;
            v.prevField = v.field;
            // The throttle closes 30% of the remaining gap each tick: rising from 0 toward 1 it
            // reads 0.3, 0.51, 0.657.
            v.throttle += (target - v.throttle) * 0.3F;
            // The field fills in 10 ticks of thrust and empties over 20 ticks without. It outlasts
            // the throttle, which falls from 1 to below 0.01 in 13 ticks.
            v.field = Mth.clamp(v.field + (target > 0F ? FIELD_RISE : -FIELD_FALL), 0F, 1F);
            // A flier at rest with the field gone keeps no visuals.
            if (target <= 0F && v.field <= 0F && v.throttle < 0.01F) VISUALS.remove(player.getId());
        }
    }
}
