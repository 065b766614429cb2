package com.beldaria.singularity_iteration.core.api.suit;

/**
 * A suit class, used by unit traits to state which suits a unit can stand on.
 */
public enum SuitClass {
    QUANTUM,
    /**
     * Adding a constant widens SuitModuleTraits.shared, which takes every class.
     */
    NANO
}
