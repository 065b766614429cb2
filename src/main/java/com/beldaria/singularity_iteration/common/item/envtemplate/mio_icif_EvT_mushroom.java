/*
 * Item subclass that passes its properties and the MUSHROOM template type up to
 * mio_icif_EvT_default.
 */
package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

public class mio_icif_EvT_mushroom extends mio_icif_EvT_default {
    public mio_icif_EvT_mushroom(Item.Properties pProperties) {
        super(pProperties, TemplateType.MUSHROOM);
    }

}
