/*
 * Reactor item built on mio_icif_reactor with a value of 0, the OTHER component type and flags
 * false and true. Its durability bar is always hidden.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

import net.minecraft.world.item.ItemStack;

public class mio_icif_heatpack extends mio_icif_reactor {
    public mio_icif_heatpack(Properties pProperties) {
        super(pProperties, 0, ReactorComponentType.OTHER, false, true);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return false; }
}
