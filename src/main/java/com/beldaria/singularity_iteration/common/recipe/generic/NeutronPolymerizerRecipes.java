/*
 * Registers the neutron_polymerizer recipe type and serializer under mio_icif through two deferred
 * registers, which register attaches to an event bus. The serializer is a
 * GenericSingleInputRecipeSerializer whose factory makes NeutronPolymerizerRecipe objects, so
 * recipe files for this type use the ingredient, optional count and result fields.
 * NeutronPolymerizerRecipe's getType and getSerializer read these holders back.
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
 * 中子聚合机配方类型与序列化器的注册（mio_icif 命名空间）。
 */
public class NeutronPolymerizerRecipes {

    /**
     * These registers are separate instances from the other machines' registers even though the
     * namespace is the same, so each one must be attached to the bus on its own.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    /**
     * The serializer holder is typed on AbstractSingleInputRecipe rather than
     * NeutronPolymerizerRecipe, because GenericSingleInputRecipeSerializer produces and accepts
     * the base type.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * Registered as mio_icif "neutron_polymerizer"; toString mirrors the path for readable logs.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<NeutronPolymerizerRecipe>> NEUTRON_POLYMERIZER_TYPE =
            RECIPE_TYPES.register("neutron_polymerizer", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "neutron_polymerizer";
                }
            });

    /**
     * Uses the generic single-input serializer, building NeutronPolymerizerRecipe instances via the
     * constructor reference.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AbstractSingleInputRecipe<mio_icif_SingleItemRecipeInput>>> NEUTRON_POLYMERIZER_SERIALIZER =
            RECIPE_SERIALIZERS.register("neutron_polymerizer", () -> new GenericSingleInputRecipeSerializer(NeutronPolymerizerRecipe::new));

    /**
     * Until this runs and the registry event fires, get() on either holder has nothing to return.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
