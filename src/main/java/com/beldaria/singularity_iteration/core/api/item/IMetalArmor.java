package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Implemented by armor items that may count as metal armor.
 */
public interface IMetalArmor {

    /**
     * Whether this armor piece counts as metal armor for the given player.
     */
    boolean isMetalArmor(ItemStack stack, Player player);
}
