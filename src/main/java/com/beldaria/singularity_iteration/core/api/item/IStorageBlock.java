package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for storage blocks.
 */
public interface IStorageBlock {
}
