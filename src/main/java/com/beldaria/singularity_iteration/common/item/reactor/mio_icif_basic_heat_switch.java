/*
 * Supplies mio_icif_heat_switch with its smallest shown values: MAX_HEAT 2500,
 * TRANSFER_TO_ADJACENT 12 and TRANSFER_TO_REACTOR 4. It adds no behaviour of its own.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

public class mio_icif_basic_heat_switch extends mio_icif_heat_switch {

    public static final int MAX_HEAT = 2500;
    public static final int TRANSFER_TO_ADJACENT = 12;
    public static final int TRANSFER_TO_REACTOR = 4;

    public mio_icif_basic_heat_switch(Properties properties) {
        super(properties, MAX_HEAT, TRANSFER_TO_ADJACENT, TRANSFER_TO_REACTOR);
    }

}
