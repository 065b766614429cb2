package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

/**
 * Heat switch: holds up to {@code maxHeat} and evens heat out with its neighbours (up to
 * {@code toAdjacent} each) and the hull (up to {@code toReactor}) every cycle.
 */
public class mio_icif_heat_switch extends mio_icif_reactor {
    protected final int toAdjacent;
    protected final int toReactor;

    public mio_icif_heat_switch(Properties properties, int maxHeat, int toAdjacent, int toReactor) {
        // maxHeat becomes the item capacity, so a new switch starts at 0 of maxHeat. Only the
        // transfer limits are kept here.
        super(properties, maxHeat, ReactorComponentType.HEAT_SWITCH, true, true);
        this.toAdjacent = toAdjacent;
        this.toReactor = toReactor;
    }
}
