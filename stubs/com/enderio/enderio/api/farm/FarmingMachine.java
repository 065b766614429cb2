// Stand-in for Ender IO's FarmingMachine: a machine that farms soil positions with the seeds it keeps for them.
package com.enderio.enderio.api.farm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public interface FarmingMachine {
    /** The seed stack the machine plants at the position (the stack itself: planting takes from it). */
    ItemStack getSeedsForPos(BlockPos soil);
}
