package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marks an item whose energy may be handed on to other items and machines.
 */
public interface IEnergyDistributable {
}
