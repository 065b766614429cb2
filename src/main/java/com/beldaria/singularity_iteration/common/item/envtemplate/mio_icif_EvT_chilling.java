/*
 * Item subclass that passes its properties and the CHILLING template type up to
 * mio_icif_EvT_default.
 */
package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

public class mio_icif_EvT_chilling extends mio_icif_EvT_default {
    public mio_icif_EvT_chilling(Item.Properties pProperties) {
        super(pProperties, TemplateType.CHILLING);
    }
}
