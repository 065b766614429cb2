/*
 * Supplies mio_icif_heat_switch with fixed values: MAX_HEAT 10000, TRANSFER_TO_ADJACENT 24 and
 * TRANSFER_TO_REACTOR 8. These constants are all that separate it from the other tiers.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

public class mio_icif_advanced_heat_switch extends mio_icif_heat_switch {

    public static final int MAX_HEAT = 10000;
    public static final int TRANSFER_TO_ADJACENT = 24;
    public static final int TRANSFER_TO_REACTOR = 8;

    public mio_icif_advanced_heat_switch(Properties properties) {
        super(properties, MAX_HEAT, TRANSFER_TO_ADJACENT, TRANSFER_TO_REACTOR);
    }

}
