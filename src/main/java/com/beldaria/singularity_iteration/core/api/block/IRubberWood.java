package com.beldaria.singularity_iteration.core.api.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Interface for rubber wood blocks. Gives cross-module code a way to ask
 * whether a block is tappable and whether it currently has resin, without
 * importing the concrete block class.
 */
public interface IRubberWood {

    /** Whether this {@code state} is the resin-bearing variant. */
    boolean hasResin(BlockState state);

    /**
     * Whether this block can be tapped in the given {@code state}.
     */
    boolean isTappable(BlockState state);

    /**
     * Return a BlockState identical to {@code state} but with the resin
     * property set to {@code hasResin}.
     */
    BlockState withResin(BlockState state, boolean hasResin);

    /**
     * True when the state is tappable but currently has no resin.
     */
    default boolean canRegrowResin(BlockState state) {
        // A state that is not tappable can never regrow resin, even when it has none; a tappable
        // state that already has resin cannot regrow either.
        return isTappable(state) && !hasResin(state);
    }
}
