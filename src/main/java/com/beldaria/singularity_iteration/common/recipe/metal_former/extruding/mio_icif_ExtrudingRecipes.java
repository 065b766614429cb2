/*
 * Registers the metal-former extruding recipe type and its serializer under the "mio_icif"
 * namespace through NeoForge deferred registers, which take effect once register is given the mod
 * event bus.
 */
package com.beldaria.singularity_iteration.common.recipe.metal_former.extruding;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class mio_icif_ExtrudingRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * The anonymous RecipeType overrides toString so that it prints its registry path rather than
     * the default object identity.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_ExtrudingRecipe>> EXTRUDING_TYPE =
            RECIPE_TYPES.register("metal_former_extruding", () -> new RecipeType<mio_icif_ExtrudingRecipe>() {
                @Override
                public String toString() {
                    return "metal_former_extruding";
                }
            });

    /**
     * The registry builds the serializer through the constructor reference under the same id as
     * the type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_ExtrudingRecipe>> EXTRUDING_SERIALIZER =
            RECIPE_SERIALIZERS.register("metal_former_extruding", mio_icif_ExtrudingRecipeSerializer::new);

    /**
     * Both registers must be attached to the bus before registration fires, or the holders above
     * stay unbound.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
