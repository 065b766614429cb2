package com.beldaria.singularity_iteration.core.runtime.energy.engine;

import java.util.Map;

/**
 * What one source entry of a domain reaches over its wires: each reached contact with the line
 * loss of the cheapest path to it, in milli-EU per packet.
 */
public final class RouteCosts {
    private final Map<Integer, Long> lossMilli;

    public RouteCosts(Map<Integer, Long> lossMilli) {
        // Map.copyOf keeps later changes to the caller's map out, and it rejects null keys or
        // losses.
        this.lossMilli = Map.copyOf(lossMilli);
    }

    public boolean reaches(int contact) {
        return lossMilli.containsKey(contact);
    }

    public long lossMilliTo(int contact) {
        Long loss = lossMilli.get(contact);
        // -1 marks a contact the source does not reach; a reached contact's loss is never negative
        // in this sense.
        return loss == null ? -1L : loss;
    }
}
