package com.beldaria.singularity_iteration.core.api.item;

/**
 * EU stored in a battery stack (its data component).
 */
public record BatteryEnergy(long energy) {
}
