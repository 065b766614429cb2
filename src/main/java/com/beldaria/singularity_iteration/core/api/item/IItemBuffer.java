package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for item buffers.
 */
public interface IItemBuffer {
}
