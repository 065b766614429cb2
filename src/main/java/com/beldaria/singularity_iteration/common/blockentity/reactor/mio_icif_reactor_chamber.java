/*
 * Finds the one reactor generator beside a reactor chamber. A neighbour count from ChamberTopology
 * decides whether to look at all, and a scan of the six adjacent positions then returns that
 * reactor's block entity.
 */
package com.beldaria.singularity_iteration.common.blockentity.reactor;

import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_nuclear_reactor_generator;
import com.beldaria.singularity_iteration.common.reactor.ChamberTopology;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * 反应堆仓室的方块实体：把自动化与冷却注入器引向它所连的反应堆。
 */
public class mio_icif_reactor_chamber extends BlockEntity {
    public mio_icif_reactor_chamber(BlockPos pos, BlockState state) {
        super(mio_icif_block_entities.REACTOR_CHAMBER.get(), pos, state);
    }

    /** The one reactor this chamber touches; null when it touches none or more than one, or a neighbour is not loaded. */
    @Nullable
    public mio_icif_nuclear_reactor_generator getConnectedReactor() {
        // level is null until the entity joins a world. The count check runs before any scan, so a
        // count of 0 or 2 returns null at once.
        if (level == null || ChamberTopology.nearbyCores(level, worldPosition) != 1) {
            return null;
        }
        // Sides are tried in enum order: down, up, north, south, east, west. If no neighbour
        // qualifies even though the count was 1, null is returned.
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof mio_icif_nuclear_reactor_generator reactor
                    && !reactor.isRemoved()) {
                return reactor;
            }
        }
        return null;
    }
}
