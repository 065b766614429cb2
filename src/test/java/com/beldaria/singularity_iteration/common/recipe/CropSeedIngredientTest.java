/*
 * Checks the extractor recipe that ships with the mod against seed-bag stacks. The bag's plant
 * name and gain decide whether the recipe matches. Each stack is looked up through the level's
 * recipe manager by the extractor type.
 */
package com.beldaria.singularity_iteration.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.recipe.extractor.mio_icif_ExtractorRecipes;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

class CropSeedIngredientTest {
    /**
     * Only the plant and the gain vary between calls; the other numeric arguments stay fixed at 1.
     */
    private static ItemStack bag(String plant, int gain) {
        return CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), "mio_icif", plant, 1, gain, 1);
    }

    @Test
    void theShippedRecipeMatchesSeedsOfItsPlantWithinItsGainRange() {
        MinecraftServer server = TestGame.start();
        Level level = server.overworld();
        var recipes = level.getRecipeManager();
        var type = mio_icif_ExtractorRecipes.EXTRACTOR_TYPE.get();
        // Gains 4 and 31 are expected to match, while 3 does not, so the range starts at 4. A
        // match yields 2 items.
        for (int gain : new int[] {4, 31}) {
            var recipe = recipes.getRecipeFor(type, new mio_icif_SingleItemRecipeInput(bag("wheat", gain)), level).orElseThrow();
            assertEquals("extractor_wheat_seed", recipe.id().getPath());
            assertEquals(2, recipe.value().getResultItem(level.registryAccess()).getCount());
        }
        assertTrue(recipes.getRecipeFor(type, new mio_icif_SingleItemRecipeInput(bag("wheat", 3)), level).isEmpty(), "below min_gain");
        assertTrue(recipes.getRecipeFor(type, new mio_icif_SingleItemRecipeInput(bag("cocoa", 10)), level).isEmpty(), "another plant");
        // A plain wheat item carries no seed data and matches nothing.
        assertTrue(recipes.getRecipeFor(type, new mio_icif_SingleItemRecipeInput(new ItemStack(Items.WHEAT)), level).isEmpty(), "not a seed bag");
        server.stopServer();
    }
}
