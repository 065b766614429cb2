package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for shield items.
 */
public interface IShieldItem {
}
