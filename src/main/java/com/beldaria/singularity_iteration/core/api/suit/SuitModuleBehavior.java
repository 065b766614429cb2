package com.beldaria.singularity_iteration.core.api.suit;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What a registered unit does while it is active. A purely passive unit uses {@link #NONE}.
 */
@FunctionalInterface
public interface SuitModuleBehavior {

    /**
     * Called for a unit while it is active. The registry stores NONE in place of a null behavior,
     * so an entry's behavior is never null.
     */
    void activeTick(Player player, ItemStack moduleStack);

    /** A unit that takes no action of its own. */
    SuitModuleBehavior NONE = (player, moduleStack) -> {
    };
}
