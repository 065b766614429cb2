package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

/**
 * Heat vent: holds up to {@code maxHeat}, draws {@code reactorAbsorption} from the hull and lets
 * {@code selfCooling} of its own heat out every cycle.
 */
public class mio_icif_heat_vent extends mio_icif_reactor {
    protected final int selfCooling;
    protected final int reactorAbsorption;

    public mio_icif_heat_vent(Properties properties, int maxHeat, int selfCooling, int reactorAbsorption) {
        // maxHeat becomes the item capacity, so a new vent starts at 0 of maxHeat. Only the
        // cooling figures are kept here.
        super(properties, maxHeat, ReactorComponentType.HEAT_VENT, true, true);
        this.selfCooling = selfCooling;
        this.reactorAbsorption = reactorAbsorption;
    }
}
