package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.recipe.CropSeedIngredient;
import com.beldaria.singularity_iteration.common.recipe.LatheStateIngredient;
import com.beldaria.singularity_iteration.common.recipe.mio_icif_CondensatorRepairRecipeSerializer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The recipe parts that belong to no machine's recipe type: the crafting-grid condensator repair
 * and the lathe-state and crop-seed ingredients recipe data can name.
 */
public final class mio_icif_recipes {
    /**
     * Static holder only.
     */
    private mio_icif_recipes() {
    }

    /**
     * The serializer id mio_icif:condensator_repair is the "type" string recipe JSON must use. The
     * entries below return shared static instances, so each registry entry is that same object.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");
    /**
     * Ingredient types go to NeoForge's registry, not vanilla's; their ids are the "type" values
     * in ingredient JSON.
     */
    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.INGREDIENT_TYPES, "mio_icif");

    /** {"type": "mio_icif:condensator_repair"}: a crafting recipe whose JSON carries nothing else. */
    public static final DeferredHolder<RecipeSerializer<?>, mio_icif_CondensatorRepairRecipeSerializer> CONDENSATOR_REPAIR =
            RECIPE_SERIALIZERS.register("condensator_repair", () -> mio_icif_CondensatorRepairRecipeSerializer.INSTANCE);

    /** {"type": "mio_icif:lathe_state", "item": ..., "state": [5 positions]} in an ingredient. */
    public static final DeferredHolder<IngredientType<?>, IngredientType<LatheStateIngredient>> LATHE_STATE =
            INGREDIENT_TYPES.register("lathe_state", () -> LatheStateIngredient.TYPE);

    /** {"type": "mio_icif:crop_seed", "plant": "mod:id", "min_gain": .., "max_gain": ..} in an ingredient. */
    public static final DeferredHolder<IngredientType<?>, IngredientType<CropSeedIngredient>> CROP_SEED =
            INGREDIENT_TYPES.register("crop_seed", () -> CropSeedIngredient.TYPE);

    /**
     * Both must be on the mod bus before recipes load; a recipe naming an unregistered type fails
     * to parse.
     */
    public static void register(IEventBus modBus) {
        RECIPE_SERIALIZERS.register(modBus);
        INGREDIENT_TYPES.register(modBus);
    }
}
