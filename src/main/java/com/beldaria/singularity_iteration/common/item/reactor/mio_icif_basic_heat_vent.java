/*
 * Passes mio_icif_heat_vent a MAX_HEAT of 1000, a SELF_COOLING of 6 and a REACTOR_ABSORPTION of 0.
 * It adds no behaviour of its own.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

public class mio_icif_basic_heat_vent extends mio_icif_heat_vent {

    public static final int MAX_HEAT = 1000;
    public static final int SELF_COOLING = 6;
    public static final int REACTOR_ABSORPTION = 0;

    public mio_icif_basic_heat_vent(Properties properties) {
        super(properties, MAX_HEAT, SELF_COOLING, REACTOR_ABSORPTION);
    }

}
