package com.beldaria.singularity_iteration.core.api.energy;

/**
 * A source whose packets never overload the machines they reach.
 */
public interface IOverloadFreeEnergySource {
    /**
     * True exempts this source's packets from the overload check.
     */
    boolean ignoresOverload();
}
