package com.beldaria.singularity_iteration.core.runtime.crop;

import com.beldaria.singularity_iteration.core.api.crop.PlantType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every plant that can grow on crop sticks, by mod id and type id, in registration order.
 */
public final class PlantRegistry {
    public static final PlantRegistry instance = new PlantRegistry();

    private final Map<String, PlantType> plants = new LinkedHashMap<>();

    private PlantRegistry() {}

    public void register(PlantType plant) {
        // Keyed "modId:typeId". Registering the same ids again replaces the plant, which keeps its
        // first position in the order.
        plants.put(plant.getModId() + ":" + plant.getTypeId(), plant);
    }

    /** The plant, or null when none has these ids. */
    public PlantType getPlant(String modId, String id) {
        return plants.get(modId + ":" + id);
    }

    public Iterable<PlantType> getAllPlants() {
        // A read-only view; plants registered later still show through it.
        return Collections.unmodifiableCollection(plants.values());
    }
}
