package com.beldaria.singularity_iteration.core.api.item;

/**
 * Implemented by tree tap items; the defaults give the durability cost and resin drop range.
 */
public interface ITreeTapItem {

    /** Durability damage per tap. */
    default int getDurabilityCost() { return 1; }

    /** Minimum resin drop per successful tap. */
    default int getResinDropMin() { return 1; }

    /** Maximum resin drop per successful tap. */
    default int getResinDropMax() { return 3; }
}
