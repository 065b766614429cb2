// Stand-in for Minecraft's TextureManager: the textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /**
     * This stub neither loads the texture nor releases the one it replaces, unlike Minecraft.
     */
    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
}
