package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for wind meter items.
 */
public interface IWindMeterItem {
}
