// Stand-in for Minecraft's RenderStateShard: a named piece of draw state (shader, transparency, culling, write mask); nothing is applied.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");

    protected final String name;

    public RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
