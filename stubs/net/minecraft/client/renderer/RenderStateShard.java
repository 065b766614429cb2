// Stand-in for Minecraft's RenderStateShard: a named piece of draw state (shader, transparency, culling, write mask); nothing is applied.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    protected static final RenderStateShard ADDITIVE_TRANSPARENCY = new RenderStateShard("additive_transparency");
    protected static final RenderStateShard NO_TRANSPARENCY = new RenderStateShard("no_transparency");
    protected static final RenderStateShard CULL = new RenderStateShard("cull");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = new RenderStateShard("lequal_depth_test");
    protected static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap");
    protected static final RenderStateShard NO_LIGHTMAP = new RenderStateShard("no_lightmap");
    protected static final RenderStateShard OVERLAY = new RenderStateShard("overlay");
    protected static final RenderStateShard NO_OVERLAY = new RenderStateShard("no_overlay");
    protected static final ShaderStateShard RENDERTYPE_ENERGY_SWIRL_SHADER = new ShaderStateShard(() -> null);

    protected final String name;

    public RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** The shader a render type draws with, asked for when drawing. */
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader) { super("shader"); }
    }

    /** The texture a render type samples. */
    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) { super("texture " + texture); }
    }

    /** Texturing set up before drawing and cleared after (a texture matrix, say). */
    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name); }
    }
}
