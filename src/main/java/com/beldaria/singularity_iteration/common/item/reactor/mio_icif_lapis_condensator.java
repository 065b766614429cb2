/*
 * Gives mio_icif_condensator fixed values: a 100000 heat capacity, an absorption rate of 2, and
 * repair amounts of 5000 for redstone and 40000 for lapis.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

public class mio_icif_lapis_condensator extends mio_icif_condensator {

    public static final int MAX_HEAT = 100000;
    public static final int ABSORPTION_RATE = 2;
    public static final int REDSTONE_REPAIR = 5000;
    public static final int LAPIS_REPAIR = 40000;

    public mio_icif_lapis_condensator(Properties properties) {
        super(properties, MAX_HEAT, ABSORPTION_RATE, REDSTONE_REPAIR, LAPIS_REPAIR);
    }

}
