/*
 * Creates two deferred registers in the mio_icif namespace, one for recipe types and one for
 * recipe serializers, and queues an electric_furnace entry in each. The holders stay unbound until
 * register has attached both registers to an event bus and the registry event has run, so calling
 * get() on them before then fails.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 电力熔炉配方类型与序列化器的注册（mio_icif 命名空间）。
 */
public class ElectricFurnaceRecipes {

    /**
     * Type and serializer both use the path electric_furnace, but they sit in different
     * registries, so the shared name does not clash.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * Registered as mio_icif "electric_furnace"; toString mirrors the path.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<ElectricFurnaceRecipe>> ELECTRIC_FURNACE_TYPE =
            RECIPE_TYPES.register("electric_furnace", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "electric_furnace";
                }
            });

    /**
     * The recipe's own Serializer: an electric furnace recipe carries experience and time besides
     * its input and result.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ElectricFurnaceRecipe>> ELECTRIC_FURNACE_SERIALIZER =
            RECIPE_SERIALIZERS.register("electric_furnace", ElectricFurnaceRecipe.Serializer::new);

    /**
     * Attaches both registers to the given bus so their queued entries are added when the registry
     * event fires; leaving out either call leaves that register's holder unbound.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
