package com.beldaria.singularity_iteration.core.prefab.flight;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.world.item.ItemStack;

/** Flies a player whose worn chest piece is a jetpack while jump is held, paying EU per tick. */
public final class JetpackFlightController {
    private JetpackFlightController() {}

    /** Thrust multiplier of a jetpack stack (frame cores raise it). */
    public static ToDoubleFunction<ItemStack> THRUST_SCALE = stack -> 1.0;
    /** Jetpack stacks that fly past the flight ceiling. */
    public static Predicate<ItemStack> NO_CEILING = stack -> false;
}
