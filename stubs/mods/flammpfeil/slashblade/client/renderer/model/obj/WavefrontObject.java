// Stand-in for SlashBlade's WavefrontObject: a blade model, known by the location it was asked for (no mesh is read).
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import net.minecraft.resources.ResourceLocation;

public final class WavefrontObject {
    private final ResourceLocation location;

    public WavefrontObject(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }
}
