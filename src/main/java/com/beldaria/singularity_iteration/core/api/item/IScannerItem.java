package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for scanner items.
 */
public interface IScannerItem {
}
