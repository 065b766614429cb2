package com.beldaria.singularity_iteration.common.item.envtemplate;

import net.minecraft.world.item.Item;

/**
 * An environment template: a plain item that names the environment it stands for.
 */
public class mio_icif_EvT_default extends Item {
    /**
     * EMPTY is a template type in its own right, not the absence of one.
     */
    public enum TemplateType { EMPTY, CHILLING, CULTIVATION, DESERTIFICATION, FLATIFICATION, IRRIGATION, MUSHROOM }

    private final TemplateType templateType;

    public mio_icif_EvT_default(Item.Properties properties, TemplateType templateType) {
        super(properties);
        this.templateType = templateType;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }
}
