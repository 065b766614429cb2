/*
 * Registers the mass fabricator's recipe type and serializer under the mio_icif namespace through
 * deferred registers. The type is an anonymous RecipeType whose toString gives its path. The
 * serializer is MassFabricatorRecipe's own nested Serializer, typed to that concrete class, rather
 * than the generic single-input serializer. Both take effect only after register attaches them to
 * an event bus.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 质量制造机配方类型与序列化器的注册（mio_icif 命名空间）。
 */
public class MassFabricatorRecipes {

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * The same path names the serializer too; the two entries sit in separate registries.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<MassFabricatorRecipe>> MASS_FABRICATOR_TYPE =
            RECIPE_TYPES.register("mass_fabricator", () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "mass_fabricator";
                }
            });

    /**
     * A constructor reference serves as the supplier, so the nested Serializer is created only
     * when the registry is filled.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MassFabricatorRecipe>> MASS_FABRICATOR_SERIALIZER =
            RECIPE_SERIALIZERS.register("mass_fabricator", MassFabricatorRecipe.Serializer::new);

    /**
     * Call with the mod event bus during setup; before the registries are built, neither holder
     * resolves.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
