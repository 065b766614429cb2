package com.beldaria.singularity_iteration.core.api.energy;

/**
 * How a source hands its energy to the network: the packet size (its voltage), its source class
 * (class 0 pays before class 1) and whether it only offers whole packets.
 */
public record EnergyPacketPolicy(long packet, int sourceClass, boolean fullPacketsOnly) {
    public EnergyPacketPolicy {
        // Rejects a packet of zero or less, and any source class other than 0 or 1.
        if (packet <= 0L || sourceClass < 0 || sourceClass > 1) {
            throw new IllegalArgumentException("Invalid energy packet policy");
        }
    }
}
