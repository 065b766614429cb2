package com.beldaria.singularity_iteration.common.recipe;

import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_condensator;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Cools a heated condensator in the crafting grid: one condensator plus redstone or lapis, each
 * item taking its repair amount off the stored heat.
 */
public class mio_icif_CondensatorRepairRecipe extends CustomRecipe {
    public mio_icif_CondensatorRepairRecipe() {
        super(CraftingBookCategory.MISC);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Passes null registries, so assemble must never use them. A match is simply a non-empty
        // result.
        return !assemble(input, null).isEmpty();
    }

    /**
     * The condensator with its heat lowered; empty unless the grid holds exactly one heated
     * condensator, at least one repair item for it and nothing else.
     */
    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack condensator = ItemStack.EMPTY;
        int repair = 0;
        int materials = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getItem() instanceof mio_icif_condensator) {
                // A second condensator makes the grid invalid instead of one of the two being
                // picked.
                if (!condensator.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                condensator = stack;
            } else {
                // Counted here whatever the item is. The second pass checks whether each one
                // actually repairs.
                materials++;
            }
        }
        if (condensator.isEmpty() || materials == 0) {
            return ItemStack.EMPTY;
        }
        // The first pass keeps only a stack whose item is a condensator.
        mio_icif_condensator cell = (mio_icif_condensator) condensator.getItem();
        for (ItemStack stack : input.items()) {
            // Compares by identity, so only the slot holding the condensator itself is skipped.
            if (stack.isEmpty() || stack == condensator) {
                continue;
            }
            // An item that repairs nothing spoils the whole grid.
            int each = cell.getRepair(stack);
            if (each <= 0) {
                return ItemStack.EMPTY;
            }
            repair += each;
        }
        int heat = cell.getStoredHeat(condensator);
        if (heat <= 0) {
            return ItemStack.EMPTY;
        }
        // Works on a one-item copy, so the grid's stack is left unchanged for crafting to consume.
        ItemStack repaired = condensator.copyWithCount(1);
        // Each occupied slot counts once, whatever its stack size. For example, heat 300 with two
        // items repairing 100 each gives 100.
        cell.setStoredHeat(repaired, heat - repair);
        return repaired;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two slots is the minimum: one condensator and one repair item.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return mio_icif_CondensatorRepairRecipeSerializer.INSTANCE;
    }
}
