/*
 * Registers the molecular transformer recipe type and serializer with their own pair of deferred
 * registers in the mio_icif namespace. mio_icif_MolecularTransformerRecipe returns these holders'
 * values from getType and getSerializer. The holders have values only after register has attached
 * both registers to the mod bus and the registry events have fired. The path
 * "molecular_transformer" shares the recipe type and serializer registries with the other mio_icif
 * recipes, so it must stay distinct from their paths.
 */
package com.beldaria.singularity_iteration.common.recipe.molecular_transformer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the molecular transformer recipe type and serializer as mio_icif:molecular_transformer.
 */
public class mio_icif_MolecularTransformerRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_MolecularTransformerRecipe>> MOLECULAR_TRANSFORMER_TYPE =
            RECIPE_TYPES.register("molecular_transformer", () -> new RecipeType<mio_icif_MolecularTransformerRecipe>() {
                @Override
                public String toString() {
                    return "molecular_transformer";
                }
            });

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_MolecularTransformerRecipe>> MOLECULAR_TRANSFORMER_SERIALIZER =
            RECIPE_SERIALIZERS.register("molecular_transformer", mio_icif_MolecularTransformerRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
