package com.beldaria.singularity_iteration.core.api.energy;

/**
 * A source that sets its own packet policy instead of the one of its tier.
 */
public interface IEnergyPacketSource {
    /**
     * Replaces the tier's policy entirely, packet size and class alike.
     */
    EnergyPacketPolicy getEnergyPacketPolicy();
}
