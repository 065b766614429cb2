// Stand-in for Minecraft's ShaderInstance: a core shader named by its id; nothing is drawn, so it loads nothing.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {}
}
