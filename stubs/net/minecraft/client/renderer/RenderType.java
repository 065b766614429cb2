// Stand-in for Minecraft's RenderType: names how geometry would be drawn (with which texture).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType lines() { return new RenderType("lines", null); }
    public static RenderType lightning() { return new RenderType("lightning", null); }
    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
}
