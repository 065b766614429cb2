// Stand-in for Minecraft's ShaderInstance: a core shader named by its id, loaded from assets/<ns>/shaders/core/<path>.json; a missing file fails as the game's does.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json");
        if (provider.getResource(file).isEmpty()) throw new FileNotFoundException(file.toString());
    }
}
