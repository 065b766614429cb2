/*
 * Plain item with no behaviour beyond the base Item.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import net.minecraft.world.item.Item;

public class mio_icif_rocket extends Item{
    public mio_icif_rocket(Properties properties) {
        super(properties);
    }
}
