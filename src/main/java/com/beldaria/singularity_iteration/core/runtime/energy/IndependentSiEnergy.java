package com.beldaria.singularity_iteration.core.runtime.energy;

import com.beldaria.singularity_iteration.core.runtime.energy.engine.DomainDistributor;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The SI energy network's entry for block entities: they report here when they join or leave a
 * level or change which faces connect, so the network regroups its domains.
 */
public final class IndependentSiEnergy {
    private IndependentSiEnergy() {}

    public static void changed(BlockEntity blockEntity) {
        // A block entity that is not in a level has no network to regroup.
        if (blockEntity.getLevel() != null) {
            // This only marks the level; the wires are regrouped on its next tick.
            DomainDistributor.invalidate(blockEntity.getLevel());
        }
    }
}
