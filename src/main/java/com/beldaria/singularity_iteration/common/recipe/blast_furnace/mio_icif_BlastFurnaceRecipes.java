/*
 * Creates deferred registers for recipe types and recipe serializers in the mod namespace and
 * queues one blast_furnace entry in each. The type and the serializer therefore share the id
 * mio_icif:blast_furnace.
 */
package com.beldaria.singularity_iteration.common.recipe.blast_furnace;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the blast furnace recipe type and serializer as mio_icif:blast_furnace.
 */
public class mio_icif_BlastFurnaceRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * The instance created here is the one the recipe's getType returns, so lookups by this type
     * find blast furnace recipes.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<mio_icif_BlastFurnaceRecipe>> BLAST_FURNACE_TYPE =
            RECIPE_TYPES.register("blast_furnace", () -> new RecipeType<mio_icif_BlastFurnaceRecipe>() {
                // Affects only log and debug text and carries no namespace; the registry id comes
                // from the register call above.
                @Override
                public String toString() {
                    return "blast_furnace";
                }
            });

    /**
     * The constructor reference runs once, when the registry event fires, and not when the class
     * loads.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<mio_icif_BlastFurnaceRecipe>> BLAST_FURNACE_SERIALIZER =
            RECIPE_SERIALIZERS.register("blast_furnace", mio_icif_BlastFurnaceRecipe.Serializer::new);

    /**
     * Both registers must be attached to the mod event bus during construction, or the holders
     * never resolve.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
