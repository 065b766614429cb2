// Stand-in for Minecraft's PreparableReloadListener: something the data reload runs (prepare and apply, here on one thread).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);

    default String getName() { return getClass().getSimpleName(); }
}
