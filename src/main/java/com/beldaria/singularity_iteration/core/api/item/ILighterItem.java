package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for lighter items.
 */
public interface ILighterItem {
}
