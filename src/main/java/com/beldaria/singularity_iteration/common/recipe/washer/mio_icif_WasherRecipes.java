/*
 * Registers the ore washer recipe type and serializer with a separate pair of deferred registers.
 * mio_icif_WasherRecipe reads them back through WASHER_TYPE and WASHER_SERIALIZER, so those
 * getters only work after register has attached both registers to the mod bus. The path "washer"
 * sits beside the other mio_icif recipe paths in the same registries and must not repeat one of
 * them.
 */
package com.beldaria.singularity_iteration.common.recipe.washer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the ore washer recipe type and serializer as mio_icif:washer.
 */
public class mio_icif_WasherRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_WasherRecipe>> WASHER_TYPE =
            RECIPE_TYPES.register("washer", () -> new RecipeType<mio_icif_WasherRecipe>() {
                @Override
                public String toString() {
                    return "washer";
                }
            });

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_WasherRecipe>> WASHER_SERIALIZER =
            RECIPE_SERIALIZERS.register("washer", mio_icif_WasherRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
