// Stand-in for NeoForge's DataMapType: a data-driven map from registry entries to values, read from data/<ns>/data_maps/<registry>/<name>.json on reload.
package net.neoforged.neoforge.registries.datamaps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataMapType<R, T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMapType.class);
    /** The types registered through RegisterDataMapTypesEvent. */
    static final List<DataMapType<?, ?>> REGISTERED = new CopyOnWriteArrayList<>();

    private final ResourceLocation id;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final Codec<T> codec;
    private Map<ResourceLocation, T> values = Map.of();

    private DataMapType(ResourceLocation id, ResourceKey<? extends Registry<R>> registryKey, Codec<T> codec) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
    }

    public static <T, R> Builder<T, R> builder(ResourceLocation id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public ResourceLocation id() { return id; }

    /** The value of the entry, or null when the map has none. */
    public T get(ResourceLocation entry) { return values.get(entry); }

    /** Reads the map's files over all packs; later packs override earlier ones, "replace" drops them. An entry that does not decode is logged and skipped. */
    void load(ResourceManager manager) {
        String dir = "data_maps/" + registryKey.location().getPath();
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), dir + "/" + id.getPath() + ".json");
        Map<ResourceLocation, T> read = new HashMap<>();
        for (Resource resource : manager.listResourceStacks(dir, file::equals).getOrDefault(file, List.of())) {
            try (var reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Only "replace" is read here; NeoForge also honours a "remove" list, which this
                // stub ignores.
                if (json.has("replace") && json.get("replace").getAsBoolean()) read.clear();
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("values").entrySet()) {
                    codec.parse(JsonOps.INSTANCE, e.getValue())
                            .resultOrPartial(msg -> LOGGER.error("Data map {} entry {}: {}", id, e.getKey(), msg))
                            .ifPresent(v -> read.put(ResourceLocation.parse(e.getKey()), v));
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't read data map {}", id, e);
            }
        }
        values = Map.copyOf(read);
    }

    /** The data reload reads every registered map. */
    public static void loadAll(ResourceManager manager) {
        for (DataMapType<?, ?> type : REGISTERED) type.load(manager);
    }

    public static final class Builder<T, R> {
        private final ResourceLocation id;
        private final ResourceKey<? extends Registry<R>> registry;
        private final Codec<T> codec;

        Builder(ResourceLocation id, ResourceKey<? extends Registry<R>> registry, Codec<T> codec) {
            this.id = id;
            this.registry = registry;
            this.codec = codec;
        }

        /** Clients get the map in one JVM already; the flag says whether they must have it. */
        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) { return this; }

        public DataMapType<R, T> build() { return new DataMapType<>(id, registry, codec); }
    }
}
