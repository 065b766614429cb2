package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for items that grant night vision.
 */
public interface INightVisionItem {
}
