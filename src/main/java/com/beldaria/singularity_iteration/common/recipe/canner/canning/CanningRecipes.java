/*
 * Creates the recipe type and serializer deferred registers in the mod namespace and queues one
 * canning entry in each, giving both the id mio_icif:canning.
 */
package com.beldaria.singularity_iteration.common.recipe.canner.canning;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the canning recipe type and serializer as mio_icif:canning.
 */
public class CanningRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * This instance is what CanningRecipe.getType returns, so lookups by this type find canning
     * recipes.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CanningRecipe>> CANNING_TYPE =
            RECIPE_TYPES.register("canning", () -> new RecipeType<CanningRecipe>() {
                // Only log and debug output shows this name, without a namespace; the registry id
                // comes from the register call.
                @Override
                public String toString() {
                    return "canning";
                }
            });

    /**
     * The constructor reference runs once, when the serializer registry event fires.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CanningRecipe>> CANNING_SERIALIZER =
            RECIPE_SERIALIZERS.register("canning", CanningRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
