package com.beldaria.singularity_iteration.common.block;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.util.RecipeResults;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Decides what a broken machine drops: the lowest machine hull tier used by any
 * recipe that produces the machine, or the machine itself if none uses a hull.
 * Results are cached per machine item and cleared when the recipe manager changes.
 */
public final class MachineSalvage {
    private MachineSalvage() {}

    /**
     * Keyed by machine item; the value is the item dropped for it.
     */
    private static final Map<Item, Item> CACHE = new ConcurrentHashMap<>();
    /** The manager the cache was built against. */
    private static volatile RecipeManager cachedManager;

    public static ItemStack salvage(ServerLevel level, Block machine) {
        RecipeManager manager = level.getRecipeManager();
        // A new manager, such as after a data reload, can change recipes, so earlier results are
        // dropped.
        if (manager != cachedManager) {
            CACHE.clear();
            cachedManager = manager;
        }
        Item item = machine.asItem();
        Item result;
        try {
            // Not cached when compute throws, so the next break tries again.
            result = CACHE.computeIfAbsent(item, b -> compute(level, manager, b));
        } catch (RuntimeException e) {
            // Fall back to the machine's own item; nothing is cached for it.
            Singularity_Iteration.LOGGER.warn("Machine salvage failed for {}", item, e);
            result = item;
        }
        return new ItemStack(result);
    }

    private static Item compute(ServerLevel level, RecipeManager manager, Item machine) {
        Item basic = mio_icif_blocks.MACHINE_HULL_BASIC.get().asItem();
        Item advanced = mio_icif_blocks.MACHINE_HULL_ADVANCED.get().asItem();
        ItemStack basicStack = new ItemStack(basic), advancedStack = new ItemStack(advanced);
        // Lowest hull tier over all recipes producing this machine.
        int best = Integer.MAX_VALUE;
        // Scans every recipe, so the first salvage of each machine after a reload is the costly
        // one.
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            Recipe<?> r = holder == null ? null : holder.value();
            if (r == null) continue;
            ItemStack result = RecipeResults.of(r, level.registryAccess());
            // Recipes whose result is empty or another item are skipped.
            if (result.isEmpty() || !result.is(machine)) continue;
            int tier;
            try {
                tier = hullLevel(r.getIngredients(), basicStack, advancedStack);
            } catch (RuntimeException ignored) {
                continue; // skip recipes whose ingredients can't be read.
            }
            // Keeps the lowest tier, so one hull-free recipe makes the machine drop itself.
            best = Math.min(best, tier);
            // Tier 0 is the minimum, so the rest of the recipes need not be checked.
            if (best == 0) break; // can't go lower.
        }
        if (best == 2) return advanced;
        if (best == 1) return basic;
        // Reached for tier 0 and also when no recipe produced the machine (best stays MAX_VALUE).
        return machine;
    }

    /** Highest machine hull tier an ingredient list consumes: 2 advanced,
     *  1 basic, 0 none. */
    private static int hullLevel(@Nullable List<Ingredient> ingredients,
                                 ItemStack basicStack, ItemStack advancedStack) {
        if (ingredients == null) return 0;
        int level = 0;
        for (Ingredient ingredient : ingredients) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            // Advanced is checked first and returns at once, since no ingredient can rank higher.
            if (ingredient.test(advancedStack)) return 2;
            // Basic is only recorded, because a later ingredient might still need an advanced
            // hull.
            if (ingredient.test(basicStack)) level = 1;
        }
        return level;
    }
}
