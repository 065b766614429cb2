package com.beldaria.singularity_iteration.common.client.render;

import net.minecraft.client.renderer.RenderType;

/** The mod's render types for its world effects. */
public final class SiRenderTypes {
    private SiRenderTypes() {
    }

    /** Translucent, unlit position + colour quads for glowing fields and holograms. */
    public static final RenderType FIELD_GLOW = RenderType.lightning();
}
