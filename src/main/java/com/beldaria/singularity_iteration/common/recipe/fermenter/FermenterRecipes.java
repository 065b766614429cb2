package com.beldaria.singularity_iteration.common.recipe.fermenter;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * Static references and manager class for fermentation recipes.
 * {@link #FERMENTER_TYPE} {@link #FERMENTER_SERIALIZER}
 */
public final class FermenterRecipes {
    private FermenterRecipes() {
    }

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(BuiltInRegistries.RECIPE_TYPE, "mio_icif");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "mio_icif");

    /**
     * toString gives the type a readable name in logs and debug output.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<FermenterRecipe>> FERMENTER_TYPE = RECIPE_TYPES.register("fermenter", () -> new RecipeType<>(){
        @Override
        public String toString() {
            return "fermenter";
        }
    });

    public static final DeferredHolder<RecipeSerializer<?>, FermenterRecipeSerializer> FERMENTER_SERIALIZER = RECIPE_SERIALIZERS.register("fermenter", FermenterRecipeSerializer::new);

    /**
     * Both registers must be attached to the mod event bus before the type and serializer holders
     * can be resolved.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_TYPES.register(eventBus);
        RECIPE_SERIALIZERS.register(eventBus);
    }

    /**
     * Returns a list of all ferment recipes for the given level, or an empty list if the level parameter is null.
     *
     * @param level Level
     * @return A list of all ferment recipes
     */
    public static List<RecipeHolder<FermenterRecipe>> all(@Nullable Level level) {
        // A null level yields an empty list, so lookups made before a world exists simply find
        // nothing.
        return level == null ? List.of() : level.getRecipeManager().getAllRecipesFor(FERMENTER_TYPE.get());
    }

    /**
     * Returns the first recipe that can be made from the given fluid, if any.
     *
     * @param level Level
     * @param fluid Fluid to test for recipes with
     * @return The first recipe that can be made from the given fluid or null if none was found
     */
    @Nullable
    public static RecipeHolder<FermenterRecipe> find(@Nullable Level level, @Nullable Fluid fluid) {
        if (fluid == null) return null;
        // Returns the first match in recipe manager order; if several recipes accept the same
        // fluid, only that one is ever used.
        return all(level).stream().filter(recipe -> recipe.value().accepts(fluid)).findFirst().orElse(null);
    }

    public static boolean accepts(@Nullable Level level, @Nullable Fluid fluid) {
        return find(level, fluid) != null;
    }

    public static boolean isOutput(@Nullable Level level, @Nullable Fluid fluid) {
        if (fluid == null) return false;
        // Compares the fluid by identity against each recipe's output, ignoring amount and
        // components.
        return all(level).stream().anyMatch(recipe -> recipe.value().getOutput().getFluid() == fluid);
    }

    /**
     * Returns a ferment recipe for a given location, if any.
     *
     * @param level    Level
     * @param location Location
     * @return Ferment recipe for the location, if any. Null if either level or recipe ID was null, or the recipe is not a ferment recipe
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static RecipeHolder<FermenterRecipe> byId(@Nullable Level level, @Nullable ResourceLocation location) {
        if (level == null || location == null) return null;
        RecipeHolder<?> holder = level.getRecipeManager().byKey(location).orElse(null);
        // An ID that belongs to a recipe of another type yields null instead of a wrongly typed
        // holder, which makes the unchecked cast safe.
        return holder != null && holder.value() instanceof FermenterRecipe ? (RecipeHolder<FermenterRecipe>) holder : null;
    }
}
