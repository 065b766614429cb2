// Stand-in for Minecraft's RenderStateShard: a named piece of draw state (shader, transparency, culling, write mask); nothing is applied.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    protected static final RenderStateShard RENDERTYPE_ENERGY_SWIRL_SHADER = new RenderStateShard("rendertype_energy_swirl_shader");
    protected static final RenderStateShard ADDITIVE_TRANSPARENCY = new RenderStateShard("additive_transparency");
    protected static final RenderStateShard NO_TRANSPARENCY = new RenderStateShard("no_transparency");
    protected static final RenderStateShard CULL = new RenderStateShard("cull");
    protected static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap");
    protected static final RenderStateShard NO_LIGHTMAP = new RenderStateShard("no_lightmap");
    protected static final RenderStateShard OVERLAY = new RenderStateShard("overlay");
    protected static final RenderStateShard NO_OVERLAY = new RenderStateShard("no_overlay");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = new RenderStateShard("lequal_depth_test");

    /** The texture a render type samples. */
    protected static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) { super("texture " + texture); }
    }

    /** Setup and clean-up run around a draw (texture matrices and the like). */
    protected static class TexturingStateShard extends RenderStateShard {
        /**
         * The setup and clear runnables never run, while the game runs them around each draw.
         */
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name); }
    }

    /** The shader a render type draws with, looked up when drawn. */
    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The supplier is never called.
         */
        public ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader) { super("shader"); }
    }

    protected final String name;

    public RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
