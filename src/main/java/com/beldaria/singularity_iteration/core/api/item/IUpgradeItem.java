package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for upgrade items.
 */
@Deprecated(forRemoval = true)
public interface IUpgradeItem {
}
