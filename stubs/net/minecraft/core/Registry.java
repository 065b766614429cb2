// Stand-in for Minecraft's Registry: ids to values and back, in registration order, with holders, numeric ids and the tags the data reload binds; a defaulted registry answers unknown ids with its default entry.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new java.util.HashMap<>();
    private Map<net.minecraft.tags.TagKey<T>, HolderSet.Named<T>> tags = Map.of();

    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** A defaulted registry (items, fluids): get of an unknown id gives the entry under defaultId. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Only a duplicate id throws here; Minecraft also rejects a value registered twice, and
        // registering into a frozen registry.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        registry.holders.put(id, new Holder.Reference<>(ResourceKey.create(registry.key, id), value));
        return value;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * This stub gives null for an unregistered value, unlike a Minecraft defaulted registry, which
     * gives its default id.
     */
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    /** The value's number in registration order, -1 if unregistered. */
    public int getId(T value) {
        int i = 0;
        for (T v : byId.values()) {
            if (v == value) return i;
            i++;
        }
        return -1;
    }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Stream<T> stream() { return byId.values().stream(); }

    /** Values by their id string; an unknown id or an unregistered value is an error. */
    public Codec<T> byNameCodec() {
        return Codec.STRING.flatXmap(
                id -> {
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    T value = rl == null ? null : byId.get(rl);
                    return value != null ? DataResult.success(value)
                            : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id);
                },
                value -> {
                    ResourceLocation rl = byValue.get(value);
                    return rl != null ? DataResult.success(rl.toString())
                            : DataResult.error(() -> "Unknown registry element in " + key.location() + ": " + value);
                });
    }
    /** The registered value's reference holder, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? new Holder.Direct<>(value) : holders.get(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(holders.get(id)); }
    public Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        HolderSet.Named<T> set = tags.get(tag);
        return set == null ? java.util.List.of() : set;
    }

    public Optional<HolderSet.Named<T>> getTag(net.minecraft.tags.TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    /** The data reload binds the tags it read, replacing the earlier ones. */
    public void bindTags(Map<net.minecraft.tags.TagKey<T>, java.util.List<Holder<T>>> read) {
        Map<net.minecraft.tags.TagKey<T>, HolderSet.Named<T>> bound = new java.util.HashMap<>();
        read.forEach((tag, contents) -> bound.put(tag, new HolderSet.Named<>(tag, contents)));
        tags = bound;
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key.location()); }
            @Override public Optional<HolderSet.Named<T>> get(net.minecraft.tags.TagKey<T> tag) { return getTag(tag); }
        };
    }

    @Override public java.util.Iterator<T> iterator() { return byId.values().iterator(); }
}
