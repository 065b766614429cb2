/*
 * Holds the deferred registers and holders for the cutting mode: a recipe type and a serializer,
 * both at the path metal_former_cutting in mio_icif. The serializer holder builds a new
 * mio_icif_CuttingRecipe.Serializer when the registry event runs, and mio_icif_CuttingRecipe's
 * getType and getSerializer read these holders back.
 */
package com.beldaria.singularity_iteration.common.recipe.metal_former.cutting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the metal former's cutting mode as mio_icif:metal_former_cutting, beside extruding.
 */
public class mio_icif_CuttingRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * Typed on mio_icif_CuttingRecipe, so lookups by this type hand back cutting recipes without a
     * cast.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_CuttingRecipe>> CUTTING_TYPE =
            RECIPE_TYPES.register("metal_former_cutting", () -> new RecipeType<mio_icif_CuttingRecipe>() {
                // Overriding toString makes logs and debug output show metal_former_cutting
                // instead of the anonymous class name and hash.
                @Override
                public String toString() {
                    return "metal_former_cutting";
                }
            });

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_CuttingRecipe>> CUTTING_SERIALIZER =
            RECIPE_SERIALIZERS.register("metal_former_cutting", mio_icif_CuttingRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
