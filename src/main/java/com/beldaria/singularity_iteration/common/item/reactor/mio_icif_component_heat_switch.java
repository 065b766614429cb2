/*
 * Supplies mio_icif_heat_switch with MAX_HEAT 5000 and TRANSFER_TO_ADJACENT 36.
 * TRANSFER_TO_REACTOR is 0, unlike the basic and advanced switches.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

public class mio_icif_component_heat_switch extends mio_icif_heat_switch {

    public static final int MAX_HEAT = 5000;
    public static final int TRANSFER_TO_ADJACENT = 36;
    public static final int TRANSFER_TO_REACTOR = 0;

    public mio_icif_component_heat_switch(Properties properties) {
        super(properties, MAX_HEAT, TRANSFER_TO_ADJACENT, TRANSFER_TO_REACTOR);
    }

}
