/*
 * Creates the recipe type and serializer deferred registers in the mod namespace and queues one
 * extractor entry in each, so both share the id mio_icif:extractor.
 */
package com.beldaria.singularity_iteration.common.recipe.extractor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the extractor recipe type and serializer as mio_icif:extractor.
 */
public class mio_icif_ExtractorRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * This instance is what the extractor recipe's getType returns, so lookups by this type find
     * extractor recipes.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_ExtractorRecipe>> EXTRACTOR_TYPE =
            RECIPE_TYPES.register("extractor", () -> new RecipeType<mio_icif_ExtractorRecipe>() {
                // Only log and debug output shows this name, without a namespace; the registry id
                // comes from the register call.
                @Override
                public String toString() {
                    return "extractor";
                }
            });

    /**
     * The constructor reference runs once, when the serializer registry event fires.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_ExtractorRecipe>> EXTRACTOR_SERIALIZER =
            RECIPE_SERIALIZERS.register("extractor", mio_icif_ExtractorRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
