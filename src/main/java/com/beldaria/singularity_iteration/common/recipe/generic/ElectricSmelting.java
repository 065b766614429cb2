/*
 * Finds a smelting recipe for one input stack. It tries the mod's electric-furnace recipe type
 * first and uses vanilla smelting only when that finds nothing. An electric match is rebuilt as a
 * vanilla SmeltingRecipe holder, so callers always get the same recipe shape. Each instance
 * remembers its last converted holder and reuses it while lookups keep returning that same holder
 * object.
 */
package com.beldaria.singularity_iteration.common.recipe.generic;

import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;
import com.beldaria.singularity_iteration.core.runtime.processing.RecipeLookupCache;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** 电力熔炉优先、原版 Smelting 兜底；按来源 holder 缓存转换结果，避免重复分配。 */
public final class ElectricSmelting {

    private final RecipeLookupCache<mio_icif_SingleItemRecipeInput, ElectricFurnaceRecipe> own =
            new RecipeLookupCache<>(ElectricFurnaceRecipes.ELECTRIC_FURNACE_TYPE);
    private final RecipeLookupCache<SingleRecipeInput, SmeltingRecipe> vanilla =
            RecipeLookupCache.of(RecipeType.SMELTING);
    /**
     * Compared by identity with !=, so a different holder object triggers a fresh conversion even
     * if its contents are equal.
     */
    @Nullable private RecipeHolder<ElectricFurnaceRecipe> lastOwn;
    /**
     * Always set together with lastOwn, so it is non-null whenever lastOwn is; this is what keeps
     * Optional.of at the return from failing.
     */
    @Nullable private RecipeHolder<SmeltingRecipe> lastConverted;

    public Optional<RecipeHolder<SmeltingRecipe>> find(@Nullable Level level, ItemStack input) {
        // A null level or an empty stack returns empty without querying either cache.
        if (level == null || input.isEmpty()) return Optional.empty();
        Optional<RecipeHolder<ElectricFurnaceRecipe>> electric =
                own.find(level, new mio_icif_SingleItemRecipeInput(input));
        if (electric.isPresent()) {
            if (electric.get() != lastOwn) {
                lastOwn = electric.get();
                lastConverted = asSmelting(lastOwn);
            }
            return Optional.of(lastConverted);
        }
        // Vanilla matches are already SmeltingRecipe holders and are returned without conversion.
        return vanilla.find(level, new SingleRecipeInput(input));
    }

    /** 转成 SmeltingRecipe 形态：结果/材料复用原 recipe，时间使用电炉耗时。 */
    public static RecipeHolder<SmeltingRecipe> asSmelting(RecipeHolder<ElectricFurnaceRecipe> holder) {
        ElectricFurnaceRecipe recipe = holder.value();
        // Keeps the source id and fixes the book category to MISC. The electric recipe's
        // processing time fills the cooking-time slot.
        return new RecipeHolder<>(holder.id(), new SmeltingRecipe(
                recipe.getGroup(),
                CookingBookCategory.MISC,
                recipe.getIngredient(),
                recipe.getResult(),
                recipe.getExperience(),
                recipe.getProcessingTime()));
    }
}
