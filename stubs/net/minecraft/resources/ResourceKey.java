// Stand-in for Minecraft's ResourceKey: an id within a named registry, interned.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        // This key is not interned, whereas create and the game intern registry keys too.
        // Value-based equals still makes equal keys match.
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), name);
    }

    /** Keys are interned, as the game's are, so one id is one key object. */
    private static final java.util.Map<ResourceKey<?>, ResourceKey<?>> VALUES = new java.util.concurrent.ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        ResourceKey<T> key = new ResourceKey<>(registry.location, location);
        return (ResourceKey<T>) VALUES.computeIfAbsent(key, k -> k);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registry; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
