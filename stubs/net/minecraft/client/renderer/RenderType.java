// Stand-in for Minecraft's RenderType: names how geometry would be drawn (with which texture, or which composite state).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        super(name);
        this.texture = texture;
    }

    /** A render type of its own state; nothing is set up or drawn here. */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                         boolean sortOnUpload, Runnable setup, Runnable clear) {
        this(name, (ResourceLocation) null);
    }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }

    /**
     * Each call here builds a new object, and RenderType keeps object equality, unlike Minecraft,
     * which hands out one shared instance per type (and per texture), so vertex counts kept by
     * type match only that same object.
     */
    public static RenderType lines() { return new RenderType("lines", null); }
    public static RenderType gui() { return new RenderType("gui", null); }
    public static RenderType lightning() { return new RenderType("lightning", null); }
    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture); }
    public static RenderType armorCutoutNoCull(ResourceLocation texture) { return new RenderType("armor_cutout_no_cull", texture); }
    public static RenderType entitySolid(ResourceLocation texture) { return new RenderType("entity_solid", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }

    /**
     * Format, mode, sizes and state are all ignored here; Minecraft builds a render type that
     * carries the composite state.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, null);
    }

    /** The draw state shards of a render type. */
    public static final class CompositeState {
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            /**
             * Builder setters drop the shard given, unlike Minecraft's, which store it in the
             * state built.
             */
            public Builder setShaderState(RenderStateShard shard) { return this; }
            public Builder setTransparencyState(RenderStateShard shard) { return this; }
            public Builder setCullState(RenderStateShard shard) { return this; }
            public Builder setWriteMaskState(RenderStateShard shard) { return this; }
            public Builder setTextureState(RenderStateShard shard) { return this; }
            public Builder setTexturingState(RenderStateShard shard) { return this; }
            public Builder setLightmapState(RenderStateShard shard) { return this; }
            public Builder setOverlayState(RenderStateShard shard) { return this; }
            public Builder setDepthTestState(RenderStateShard shard) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
