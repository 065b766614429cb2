// Stand-in for SlashBlade's DefaultResources: the model and texture a blade with none of its own uses.
package mods.flammpfeil.slashblade.init;

import net.minecraft.resources.ResourceLocation;

public final class DefaultResources {
    private DefaultResources() {}

    public static final ResourceLocation resourceDefaultModel =
            ResourceLocation.fromNamespaceAndPath("slashblade", "model/blade.obj");
    public static final ResourceLocation resourceDefaultTexture =
            ResourceLocation.fromNamespaceAndPath("slashblade", "model/blade.png");
}
