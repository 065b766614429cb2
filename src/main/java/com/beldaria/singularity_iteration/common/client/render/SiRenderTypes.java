package com.beldaria.singularity_iteration.common.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/** The mod's own render types. Extends RenderType only to reach its protected state shards. */
public final class SiRenderTypes extends RenderType {
    /**
     * Never constructed; this exists only because a subclass constructor must call the super one.
     */
    private SiRenderTypes() {
        super("mio_icif_render_types", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, false,
                () -> {}, () -> {});
    }

    /** Additive, unculled position-colour quads for glow planes, rings and beams. */
    public static final RenderType FIELD_GLOW = additive("mio_icif_field_glow");

    /** The same additive quads for energy bolts, their tracers and muzzle flares, batched apart from the fields. */
    public static final RenderType ENERGY_BEAM = additive("mio_icif_energy_beam");

    private static RenderType additive(String name) {
        // Sorted on upload so overlapping quads blend in order; additive lightning blending
        // brightens what lies behind; colour-only writes leave no depth, so the glow never hides
        // what is drawn after it.
        return create(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, true,
                CompositeState.builder()
                        .setShaderState(POSITION_COLOR_SHADER)
                        .setTransparencyState(LIGHTNING_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }
}
