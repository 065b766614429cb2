// Stand-in for Minecraft's SimplePreparableReloadListener: prepare, then apply the prepared value.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /**
     * Records nothing, while the game passes working profilers to prepare and apply.
     */
    private static final ProfilerFiller INACTIVE = new ProfilerFiller() {};

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager manager) {
        apply(prepare(manager, INACTIVE), manager, INACTIVE);
    }
}
