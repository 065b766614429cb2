package com.beldaria.singularity_iteration.common.guide;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;

import net.minecraft.resources.ResourceLocation;

/**
 * The mod's guide book. Its pages live under assets/mio_icif/guides/mio_icif/guide/.
 */
public final class GuideBook {
    private GuideBook() {
    }

    /**
     * Its path, "guide", is the last folder of the pages path above.
     */
    public static final ResourceLocation GUIDE_ID = ResourceLocation.fromNamespaceAndPath(Singularity_Iteration.MODID, "guide");
}
