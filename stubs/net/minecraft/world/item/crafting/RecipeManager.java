// Stand-in for Minecraft's RecipeManager: on data reload decodes every data/<ns>/recipe/**.json through the serializer its "type" names; a file that fails is logged and skipped while the rest load.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
            try {
                loaded.put(file.getKey(), new RecipeHolder<>(file.getKey(), fromJson(file.getValue())));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", file.getKey(), e.getMessage());
            }
        }
        byId = loaded;
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static Recipe<?> fromJson(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) throw new IllegalArgumentException("No key type");
        ResourceLocation type = ResourceLocation.parse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) throw new IllegalArgumentException("Unknown recipe serializer " + type);
        // Decodes with plain JsonOps rather than the registry-aware ops the game's manager uses,
        // and NeoForge's load conditions are never checked, so a recipe with conditions loads
        // whatever they say.
        return serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    public Collection<RecipeHolder<?>> getRecipes() { return byId.values(); }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        return out;
    }

    /** The first recipe of the type (in id order) that matches; an empty input matches nothing. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        return getAllRecipesFor(type).stream().filter(h -> h.value().matches(input, level)).findFirst();
    }
}
