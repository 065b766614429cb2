package com.beldaria.singularity_iteration.core.api.suit;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * What a burstable unit does when its bound hotkey goes down: a one-shot maneuver, unlike the
 * held shape of {@link SuitActionBehavior}.
 */
@FunctionalInterface
public interface SuitBurstBehavior {

    /** Run the one-shot maneuver; true iff it fired. */
    boolean fire(Player player, ItemStack piece, Vec3 aim);
}
