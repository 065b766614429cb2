/*
 * Item subclass that passes its properties and the IRRIGATION template type up to
 * mio_icif_EvT_default unchanged.
 */
package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

public class mio_icif_EvT_irrigation extends mio_icif_EvT_default {
    public mio_icif_EvT_irrigation(Item.Properties pProperties) {
        super(pProperties, TemplateType.IRRIGATION);
    }
}
