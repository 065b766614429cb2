/*
 * Checks recipe loading for every mod recipe type. One server is started with an extra datapack
 * and shared by all four tests. The type-specific lookups are covered, along with the electric
 * furnace's fall-back to smelting recipes, the rejection of a malformed recipe file, and the
 * condensator repair recipe. Two tests reload resources, which replaces every recipe object the
 * shared level hands out afterwards.
 */
package com.beldaria.singularity_iteration.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_lapis_condensator;
import com.beldaria.singularity_iteration.common.recipe.fermenter.FermenterRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.ElectricSmelting;
import com.beldaria.singularity_iteration.common.recipe.generic.MassFabricatorRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.WelderRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.extruding.mio_icif_ExtrudingRecipes;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

class RecipeTypesTest {
    private static MinecraftServer server;
    private static Level level;

    @BeforeAll
    static void start() {
        server = TestGame.start(Path.of("src/test/resources/datapack"));
        level = server.overworld();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static mio_icif_SingleItemRecipeInput input(Item item, int count) {
        return new mio_icif_SingleItemRecipeInput(new ItemStack(item, count));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredTypeLoadsItsJsonAndItsLookupFindsIt() {
        RecipeManager recipes = level.getRecipeManager();
        List<ResourceLocation> types = new ArrayList<>();
        // Only keys in the mio_icif namespace count. The raw cast is needed because the registry
        // returns a RecipeType with an unknown type argument.
        for (ResourceLocation id : BuiltInRegistries.RECIPE_TYPE.keySet()) {
            if (!id.getNamespace().equals("mio_icif")) continue;
            types.add(id);
            assertFalse(recipes.getAllRecipesFor((RecipeType) BuiltInRegistries.RECIPE_TYPE.get(id)).isEmpty(), id.toString());
        }
        // 23 mio_icif types are expected; on a mismatch, the message lists the ones found.
        assertEquals(23, types.size(), types.toString());

        assertEquals(id("mio_icif", "fermenter_water"), FermenterRecipes.find(level, Fluids.WATER).id());
        // Lava is not accepted as an input but is known as an output, so accepts and isOutput
        // answer differently for it.
        assertFalse(FermenterRecipes.accepts(level, Fluids.LAVA));
        assertTrue(FermenterRecipes.isOutput(level, Fluids.LAVA));
        assertNull(FermenterRecipes.byId(level, id("mio_icif", "welder_iron_block")), "an id of another type");

        // The welder takes two ingots a run: one is not enough.
        assertTrue(recipes.getRecipeFor(WelderRecipes.WELDER_TYPE.get(), input(Items.IRON_INGOT, 1), level).isEmpty());
        assertEquals(Items.IRON_BLOCK, recipes.getRecipeFor(WelderRecipes.WELDER_TYPE.get(), input(Items.IRON_INGOT, 2), level)
                .orElseThrow().value().getResult().getItem());
        // One copper ingot extrudes into 3 copper wire items.
        ItemStack wire = recipes.getRecipeFor(mio_icif_ExtrudingRecipes.EXTRUDING_TYPE.get(), input(Items.COPPER_INGOT, 1), level)
                .orElseThrow().value().getResult();
        assertEquals(mio_icif_blocks.COPPER_WIRE_ITEM.get(), wire.getItem());
        assertEquals(3, wire.getCount());
        assertEquals(5000, recipes.getRecipeFor(MassFabricatorRecipes.MASS_FABRICATOR_TYPE.get(), input(Items.GRAVEL, 1), level)
                .orElseThrow().value().getAmplification());
    }

    @Test
    void theElectricFurnaceUsesItsOwnRecipeFirstAndVanillaSmeltingOtherwise() {
        ElectricSmelting smelting = new ElectricSmelting();
        // ElectricSmelting answers with a SmeltingRecipe holder even for the mod's own recipe, as
        // the 100-tick cooking time shows.
        RecipeHolder<SmeltingRecipe> own = smelting.find(level, new ItemStack(Items.RAW_IRON)).orElseThrow();
        assertEquals(id("mio_icif", "electric_furnace_raw_iron"), own.id());
        assertEquals(100, own.value().getCookingTime());
        // Asking twice with the same input is expected to return the same holder object.
        assertSame(own, smelting.find(level, new ItemStack(Items.RAW_IRON)).orElseThrow(), "a steady input reuses its conversion");

        RecipeHolder<SmeltingRecipe> vanilla = smelting.find(level, new ItemStack(Items.SAND)).orElseThrow();
        // Sand has no mod recipe, so the result is the test pack's own sand-to-glass recipe.
        assertEquals(id("testpack", "glass"), vanilla.id());
        assertEquals(Items.GLASS, vanilla.value().getResultItem(level.registryAccess()).getItem());
        assertTrue(smelting.find(level, new ItemStack(Items.APPLE)).isEmpty());

        // A data reload makes new recipes; the furnace converts the new one.
        server.reloadResources();
        RecipeHolder<SmeltingRecipe> reloaded = smelting.find(level, new ItemStack(Items.RAW_IRON)).orElseThrow();
        // After the reload the id is unchanged, but the holder is a new object, so the cached one
        // is not reused.
        assertNotSame(own, reloaded);
        assertEquals(own.id(), reloaded.id());
    }

    @Test
    void aMalformedRecipeIsRefusedWithALogLineWhileTheOthersLoad() {
        // Parse errors go to standard error during the reload, so it is captured. The finally
        // block restores the original stream even if the reload throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            server.reloadResources();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Parsing error loading recipe testpack:broken_compressor: No key result"), log.toString());
        RecipeManager recipes = level.getRecipeManager();
        // Only the broken file is refused; the count below shows the rest still load.
        assertTrue(recipes.byKey(id("testpack", "broken_compressor")).isEmpty());
        // The mod's 27 files and the pack's 3 good ones.
        assertEquals(30, recipes.getRecipes().size());
    }

    @Test
    void aCondensatorIsCooledByEachRepairItemBesideIt() {
        // The condensator item is constructed directly, not taken from the registry; the repair
        // recipe still matches it.
        mio_icif_lapis_condensator cell = new mio_icif_lapis_condensator(new Item.Properties());
        ItemStack hot = new ItemStack(cell);
        cell.setStoredHeat(hot, 60_000);
        RecipeManager recipes = level.getRecipeManager();

        CraftingInput grid = grid(hot, new ItemStack(Items.REDSTONE), new ItemStack(Items.LAPIS_LAZULI));
        var repair = recipes.getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow();
        assertEquals(id("mio_icif", "condensator_repair"), repair.id());
        // 60 000 heat, minus 5 000 for the redstone and 40 000 for the lapis, leaves 15 000.
        assertEquals(60_000 - 5_000 - 40_000, cell.getStoredHeat(repair.value().assemble(grid, level.registryAccess())));
        // Two lapis would take off 80 000 from 60 000; the expected result stops at 0.
        assertEquals(0, cell.getStoredHeat(repair.value().assemble(grid(hot, new ItemStack(Items.LAPIS_LAZULI),
                new ItemStack(Items.LAPIS_LAZULI)), level.registryAccess())), "no heat below zero");

        // Anything else in the grid, or a cool condensator, is no repair.
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, grid(hot, new ItemStack(Items.REDSTONE), new ItemStack(Items.STICK)), level).isEmpty());
        // A condensator with no stored heat beside redstone matches no recipe.
        assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, grid(new ItemStack(cell), new ItemStack(Items.REDSTONE)), level).isEmpty());
    }

    /**
     * Pads the given stacks with empty ones to nine and builds a 3×3 input. Callers pass at most
     * nine stacks, since nCopies throws on a negative count.
     */
    private static CraftingInput grid(ItemStack... stacks) {
        List<ItemStack> items = new ArrayList<>(List.of(stacks));
        items.addAll(Collections.nCopies(9 - stacks.length, ItemStack.EMPTY));
        return CraftingInput.of(3, 3, items);
    }
}
