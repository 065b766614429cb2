// Stand-in for Ender IO's FarmTask: one mod's plant or harvest work at a soil position for a farming machine.
package com.enderio.enderio.api.farm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface FarmTask {
    FarmInteraction process(BlockPos soil, BlockEntity machine);
}
