package com.beldaria.singularity_iteration.core.api.item;

/**
 * Marker interface for workbenches.
 */
public interface IWorkbench {
}
