package com.beldaria.singularity_iteration.core.api.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item that drives jetpack behaviour each tick.
 */
public interface IJetpackTicker {

    /**
     * Called each tick to run the jetpack for the given player and stack.
     */
    void tickJetpack(Player player, ItemStack stack, Level level);
}
