package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for weeding trowel items.
 */
public interface IWeedingTrowelItem {
}
