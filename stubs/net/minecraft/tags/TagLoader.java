// Stand-in for Minecraft's TagLoader: reads data/<ns>/<directory>/**.json tag files over all packs and binds them to a registry.
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {}

    /** One value of a tag file: an entry id or a #tag, and whether it must exist. */
    private record Entry(ResourceLocation id, boolean tag, boolean required) {}

    /**
     * Reads every tag file of the directory (later packs add to earlier ones unless "replace" is
     * set), resolves nested tags, and binds the result. A tag missing a required entry is dropped.
     */
    public static <T> void loadAndBind(ResourceManager manager, Registry<T> registry, String directory) {
        Map<ResourceLocation, List<Entry>> raw = new HashMap<>();
        for (Map.Entry<ResourceLocation, List<Resource>> file
                : manager.listResourceStacks(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            for (Resource resource : file.getValue()) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<Entry> entries = json.has("replace") && json.get("replace").getAsBoolean()
                            ? new ArrayList<>() : raw.getOrDefault(id, new ArrayList<>());
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        String text = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                        boolean required = !v.isJsonObject() || !v.getAsJsonObject().has("required")
                                || v.getAsJsonObject().get("required").getAsBoolean();
                        boolean tag = text.startsWith("#");
                        entries.add(new Entry(ResourceLocation.parse(tag ? text.substring(1) : text), tag, required));
                    }
                    raw.put(id, entries);
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag list {} from {}", id, file.getKey(), e);
                }
            }
        }
        Map<TagKey<T>, List<Holder<T>>> bound = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            Set<Holder<T>> out = new LinkedHashSet<>();
            if (resolve(registry, raw, id, out, new LinkedHashSet<>())) {
                bound.put(TagKey.create(registry.key(), id), List.copyOf(out));
            } else {
                LOGGER.error("Couldn't load tag {} as it is missing required references", id);
            }
        }
        registry.bindTags(bound);
    }

    private static <T> boolean resolve(Registry<T> registry, Map<ResourceLocation, List<Entry>> raw, ResourceLocation id,
                                       Set<Holder<T>> out, Set<ResourceLocation> visiting) {
        if (!visiting.add(id)) return false;
        for (Entry e : raw.getOrDefault(id, List.of())) {
            if (e.tag()) {
                if (!raw.containsKey(e.id()) || !resolve(registry, raw, e.id(), out, visiting)) {
                    if (e.required()) return false;
                }
            } else if (registry.getHolder(e.id()).isPresent()) {
                out.add(registry.getHolder(e.id()).get());
            } else if (e.required()) {
                return false;
            }
        }
        visiting.remove(id);
        return true;
    }
}
