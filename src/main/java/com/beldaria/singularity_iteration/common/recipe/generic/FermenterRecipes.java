/*
 * Registers a "fermenter" recipe type and its serializer under the "mio_icif" namespace through
 * two deferred registers, which register() attaches to an event bus so both entries are created
 * when its registry events fire.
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

public class FermenterRecipes {
    /**
     * Both registers use the same namespace, so the two entries share the id mio_icif:fermenter in
     * separate registries.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * The supplier runs only during registration, so this holder is bound to a value only after
     * that event.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<FermenterRecipe>> FERMENTER_TYPE =
            RECIPE_TYPES.register(
                    "fermenter",
                    () -> new RecipeType<FermenterRecipe>() {
                        @Override
                        public String toString() {
                            // Gives the type a readable name in place of the anonymous class name.
                            return "fermenter";
                        }
                    }
            );

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>>> FERMENTER_SERIALIZER =
            RECIPE_SERIALIZERS.register(
                    "fermenter",
                    () -> new GenericSingleInputRecipeSerializer()
            );

    /**
     * Needs the bus that fires registry events, before they fire, or neither entry is registered.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
