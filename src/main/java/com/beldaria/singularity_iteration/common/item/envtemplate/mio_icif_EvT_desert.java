/*
 * Item subclass that passes its properties and the DESERTIFICATION template type up to
 * mio_icif_EvT_default unchanged.
 */
package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

public class mio_icif_EvT_desert extends mio_icif_EvT_default {
    public mio_icif_EvT_desert(Item.Properties pProperties) {
        super(pProperties, TemplateType.DESERTIFICATION);
    }
}
