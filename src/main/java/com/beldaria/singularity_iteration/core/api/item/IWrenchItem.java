package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for wrench items.
 */
public interface IWrenchItem {
}
