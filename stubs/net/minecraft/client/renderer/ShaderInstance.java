// Stand-in for Minecraft's ShaderInstance: a named shader program for a vertex format (no program is loaded).
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name;
    }

    public String getName() { return name.toString(); }
}
