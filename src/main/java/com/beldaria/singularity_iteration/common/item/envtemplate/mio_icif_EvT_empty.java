/*
 * Item subclass that passes its properties and the EMPTY template type up to mio_icif_EvT_default.
 */
package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

public class mio_icif_EvT_empty extends mio_icif_EvT_default {
    public mio_icif_EvT_empty(Item.Properties pProperties) {
        super(pProperties, TemplateType.EMPTY);
    }
}
