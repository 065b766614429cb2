package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for reactor chambers.
 */
public interface IReactorChamber {
}
