package com.beldaria.singularity_iteration.core.api.suit;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * What a quantum-class unit does while its bound hotkey is being held.
 *
 * <p>{@link #fire} runs on the key-down edge and returns whether the action actually fired.
 *
 * <p>{@link #sustain} runs while the unit is held after the activating press; returning
 * {@code false} lets go. A unit whose every activation is instantaneous just leaves the
 * default {@code true}.
 *
 * <p>{@link #end} runs when the unit leaves its held state. Most units leave the no-op default.
 */
@FunctionalInterface
public interface SuitActionBehavior {

    /** The key-down edge; true iff the action fired. */
    boolean fire(Player player, ItemStack piece, Vec3 aim);

    /** While held after the activation; return false to let go. */
    default boolean sustain(Player player, ItemStack piece) {
        // Defaults to true, so a unit that does not override this never lets go through sustain.
        return true;
    }

    /** When the held state ends. Cut what {@link #sustain} started. */
    default void end(Player player, ItemStack piece) {
    }
}
