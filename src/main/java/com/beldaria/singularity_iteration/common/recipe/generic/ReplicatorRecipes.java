/*
 * Sets up the replicator's recipe type and serializer in the mio_icif namespace with deferred
 * registration. The type is an anonymous RecipeType whose toString returns replicator, the same
 * string as its path. The serializer is the generic single-input serializer, supplied with the
 * ReplicatorRecipe constructor. Both registers do nothing until register attaches them to an event
 * bus.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.prefab.recipe.AbstractSingleInputRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 复制机配方类型与序列化器的注册（mio_icif 命名空间）。
 */
public class ReplicatorRecipes {

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * The serializer uses the same path, replicator; recipe types and serializers are kept in
     * separate registries, so there is no conflict.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<ReplicatorRecipe>> REPLICATOR_TYPE =
            RECIPE_TYPES.register("replicator", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "replicator";
                }
            });

    /**
     * Typed to the generic single-input base recipe, since that is what the shared serializer
     * yields.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>>> REPLICATOR_SERIALIZER =
            RECIPE_SERIALIZERS.register("replicator", () -> new GenericSingleInputRecipeSerializer(ReplicatorRecipe::new));

    /**
     * Attach to the mod event bus during setup; the holders above resolve only once the registries
     * are built.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
