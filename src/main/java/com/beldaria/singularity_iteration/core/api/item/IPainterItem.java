package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for painter items.
 */
public interface IPainterItem {
}
