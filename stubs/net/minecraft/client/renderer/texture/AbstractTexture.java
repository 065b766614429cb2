// Stand-in for Minecraft's AbstractTexture: a texture object the texture manager keeps by id.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
    public abstract void load(ResourceManager manager) throws IOException;
    /**
     * This stub always gives 0, unlike Minecraft, which creates a GL texture id on the first call.
     */
    public int getId() { return 0; }
    public void releaseId() {}
}
