/*
 * Inspects the JEI runtime against a server loaded with the test datapack. The server, the player
 * and the runtime are shared by every test. The tests check the registered category set and that
 * each category has recipes and the expected catalyst. They lay out recipes to check slots, arrow
 * duration and the cost lines each category derives from ticks and EU per tick. They check that
 * battery uids tell charge apart in the ingredient list but not in recipes. They use JEI's
 * transfer to fill the industrial workbench grid. openWorkbench rebuilds the block and the
 * inventory on each call, and tests that open it close the container before returning.
 */
package com.beldaria.singularity_iteration.common.client.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_BlastFurnaceCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_BlockCutterCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CannerTankCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_CompressorCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_FermenterCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_LatheCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_MolecularTransformerCategory;
import com.beldaria.singularity_iteration.common.client.integration.jei.category.mio_icif_WasherCategory;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_industrial_workbench;
import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.item.lathe.LatheShapes;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.api.item.ILatheItem;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.gui.RecipeLayout;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

class JeiPluginTest {
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static JeiRuntime jei;

    @BeforeAll
    static void start() {
        // The datapack supplies the testpack recipes that crafting() looks up by id.
        server = TestGame.start(Path.of("src/test/resources/datapack"));
        player = TestGame.join(server, "Crafter");
        // The runtime is taken once the server and player exist and is reused by every test.
        jei = JeiRuntime.get();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /**
     * Lays out the first recipe JEI lists for the type, so recipe order decides which recipe a
     * page check sees. An empty list throws.
     */
    private static <T> RecipeLayout page(RecipeType<T> type) {
        return jei.layout(type, jei.getRecipes(type).get(0));
    }

    /**
     * The alternative items a slot cycles through, in order.
     */
    private static List<Item> items(RecipeLayout.Slot slot) {
        return slot.items.stream().map(ItemStack::getItem).toList();
    }

    @Test
    void thePluginRegistersEveryCategoryWithItsRecipesAndMachine() {
        // Only uid paths are compared, so the namespaces of the categories are not checked here.
        Set<String> ids = jei.getCategories().stream().map(c -> c.getRecipeType().getUid().getPath()).collect(Collectors.toSet());
        assertEquals(Set.of("crafting", "compressor", "cutting", "rolling", "extruding", "block_cutter", "powder", "extractor",
                "molecular_transformer", "neutron_polymerizer", "canning", "fermenter", "washer", "blast_furnace",
                "fill_from_tank", "empty_to_tank", "lathe"), ids);
        // Every registered category must have at least one recipe, including the vanilla-typed
        // crafting one.
        for (IRecipeCategory<?> category : jei.getCategories()) {
            assertFalse(jei.getRecipes(category.getRecipeType()).isEmpty(), category.getRecipeType().getUid().toString());
        }
        // There is one lathe recipe per entry in LatheShapes.all().
        assertEquals(LatheShapes.all().size(), jei.getRecipes(mio_icif_LatheCategory.LATHE_TYPE).size());
        // The rolling category is found by uid path, and its first catalyst must be the metal
        // former's item.
        assertEquals(mio_icif_blocks.METAL_FORMER_ITEM.get(), jei.getCatalysts(jei.getCategories().stream()
                .filter(c -> c.getRecipeType().getUid().getPath().equals("rolling")).findFirst().orElseThrow().getRecipeType()).get(0).getItem());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void eachPageLaysOutItsRecipeWithTheTimeAndEnergyItsCategoryComputes() {
        // Every page lays out every recipe with an output and an arrow.
        for (IRecipeCategory category : jei.getCategories()) {
            // Crafting recipes are skipped in this sweep. Their layout is checked through the
            // battery recipe.
            if (category.getRecipeType().equals(RecipeTypes.CRAFTING)) continue;
            for (Object recipe : jei.getRecipes(category.getRecipeType())) {
                RecipeLayout layout = jei.layout(category.getRecipeType(), recipe);
                // The first output slot must hold something. The message names the category and
                // the recipe so a failure points at it.
                assertFalse(layout.slots(RecipeIngredientRole.OUTPUT).get(0).isEmpty(), category.getRecipeType().getUid() + " " + recipe);
                // A zero arrow duration would mean the category computed no processing time for
                // that recipe.
                assertNotEquals(0, layout.arrowTicks(), category.getRecipeType().getUid().toString());
            }
        }
        // The molecular transformer shows only its energy cost, with thousands grouped by commas.
        assertEquals(List.of("9,000,000 EU"), page(mio_icif_MolecularTransformerCategory.MOLECULAR_TRANSFORMER_TYPE).texts());

        RecipeLayout compressor = page(mio_icif_CompressorCategory.COMPRESSOR_TYPE);
        assertEquals(9, compressor.slots(RecipeIngredientRole.INPUT).get(0).items.get(0).getCount());
        assertEquals(List.of(Items.IRON_INGOT), items(compressor.slots(RecipeIngredientRole.OUTPUT).get(0)));
        // The cost line reads [seconds, EU per tick, total EU]. 300 ticks is 15 s at 20 ticks per
        // second, and 2 EU/t over 300 ticks is 600 EU.
        assertEquals(300, compressor.arrowTicks());
        assertEquals(List.of("jei.mio_icif.cost [15 s, 2, 600]"), compressor.texts());

        // The block cutter ignores the recipe's figures: 900 ticks at 48 EU/t, plus the blade line.
        assertEquals(List.of("jei.mio_icif.cost [45 s, 48, 43,200]", "jei.mio_icif.block_cutter.blade [2]"),
                page(mio_icif_BlockCutterCategory.BLOCK_CUTTER_TYPE).texts());

        // 5 air per tick for 600 ticks is 3000 air: three 1000-air cells, and the slag beside the result.
        RecipeLayout blast = page(mio_icif_BlastFurnaceCategory.BLAST_FURNACE_TYPE);
        // Input slot 1 holds the air cells, with the count as computed for the recipe.
        RecipeLayout.Slot air = blast.slots(RecipeIngredientRole.INPUT).get(1);
        assertEquals(List.of(mio_icif_cells.CELL_AIR.get()), items(air));
        assertEquals(3, air.items.get(0).getCount());
        // Each output slot's first item is compared in slot order: the ingot first, then the
        // cobblestone.
        assertEquals(List.of(Items.IRON_INGOT, Items.COBBLESTONE), blast.slots(RecipeIngredientRole.OUTPUT).stream()
                .map(s -> s.items.get(0).getItem()).toList());
        // The air line gives the duration (600 ticks = 30 s) and the air per tick.
        assertEquals(List.of("jei.mio_icif.blast_furnace.air [30 s, 5]"), blast.texts());

        // The washer's water slot also finds the recipe through the water's containers.
        RecipeLayout washer = page(mio_icif_WasherCategory.WASHER_TYPE);
        // Input slot 1 shows water as a fluid rather than as an item.
        assertEquals(Fluids.WATER, washer.slots(RecipeIngredientRole.INPUT).get(1).fluids.get(0).getFluid());
        // The hidden input slots carry the water cell, the universal cell and the water bucket in
        // that order, so looking up any of them finds the recipe.
        assertEquals(List.of(mio_icif_cells.CELL_WATER.get(), mio_icif_cells.CELL_UNIVERSAL.get(), Items.WATER_BUCKET),
                items(washer.invisible(RecipeIngredientRole.INPUT)));
        // The two output slots sit at x 85 and 103, 18 px apart.
        assertEquals(List.of(85, 103), washer.slots(RecipeIngredientRole.OUTPUT).stream().map(s -> s.x).toList());
        // 400 ticks is 20 s, and 16 EU/t gives 6,400 EU. The second line is the water amount.
        assertEquals(List.of("jei.mio_icif.cost [20 s, 16, 6,400]", "jei.mio_icif.washer.water [1,000]"), washer.texts());

        // Heat 500 runs the fermenter's arrow over 5 ticks.
        RecipeLayout fermenter = page(mio_icif_FermenterCategory.FERMENTER_TYPE);
        assertEquals(5, fermenter.arrowTicks());
        assertEquals(Fluids.LAVA, fermenter.slots(RecipeIngredientRole.OUTPUT).get(0).fluids.get(0).getFluid());

        // A lathe shape: the blank turned to the profile, ten cuts at 1000 EU each.
        RecipeLayout lathe = jei.layout(mio_icif_LatheCategory.LATHE_TYPE, LatheShapes.ALL.get(0));
        ItemStack turned = lathe.slots(RecipeIngredientRole.OUTPUT).get(0).items.get(0);
        // The turned output's state is its profile, read from the ILatheItem as an int array.
        assertEquals(List.of(5, 4, 3, 2, 1), java.util.Arrays.stream(((ILatheItem) turned.getItem()).getCurrentState(turned)).boxed().toList());
        // contains rather than equals leaves room for other lathe lines. Ten cuts at 1000 EU each
        // total 10,000.
        assertTrue(lathe.texts().contains("jei.mio_icif.lathe.cost [10, 10,000]"), lathe.texts().toString());

        RecipeLayout fill = page(mio_icif_CannerTankCategory.FILL_FROM_TANK_TYPE);
        assertEquals(List.of(mio_icif_cells.CELL_EMPTY.get()), items(fill.slots(RecipeIngredientRole.INPUT).get(1)));
        // 10 s is 200 ticks, and 4 EU/t over them gives 800 EU.
        assertEquals(List.of("jei.mio_icif.cost [10 s, 4, 800]"), fill.texts());
    }

    @Test
    void chargedAndEmptyBatteriesAreApartInTheListButOneInRecipes() {
        // A fresh battery stack and a copy whose energy is set to 0 make the pair compared here.
        ItemStack charged = new ItemStack(mio_icif_normal.BAT.get());
        ItemStack empty = charged.copy();
        mio_icif_normal.BAT.get().setEnergy(empty, 0);
        // In the ingredient context the uids differ, so both stacks are listed. In the recipe
        // context they match, so either battery satisfies a recipe.
        assertNotEquals(jei.getUid(charged, UidContext.Ingredient), jei.getUid(empty, UidContext.Ingredient));
        assertEquals(jei.getUid(charged, UidContext.Recipe), jei.getUid(empty, UidContext.Recipe));

        // The battery recipe shows the charged battery; the "+" still fills the grid from an empty one.
        RecipeHolder<CraftingRecipe> recipe = crafting("battery_block");
        RecipeLayout.Slot slot = jei.layout(RecipeTypes.CRAFTING, recipe).slots(RecipeIngredientRole.INPUT).get(0);
        // The recipe's first input slot shows the charged battery.
        assertTrue(ChargedInputs.isCharged(slot.items.get(0)));
        // The workbench gets only an empty battery and an iron block.
        IndustrialWorkbenchMenu menu = openWorkbench(empty, new ItemStack(Items.IRON_BLOCK));
        // The transfer still succeeds because the recipe-context uid ignores the battery's charge.
        assertTrue(jei.transfer(menu, RecipeTypes.CRAFTING, recipe));
        // Grid slot 1 receives the player's own empty battery, and the result slot 0 shows the
        // recipe's diamond.
        assertFalse(ChargedInputs.isCharged(menu.getSlot(1).getItem()));
        assertEquals(Items.DIAMOND, menu.getSlot(0).getItem().getItem());
        // Closing the menu leaves no container open for the next test's openWorkbench.
        player.closeContainer();
    }

    @Test
    void theWorkbenchTransferPutsACraftingRecipesItemsIntoItsGrid() {
        // The player gets exactly what gold_from_redstone needs: three redstone and one iron
        // ingot.
        IndustrialWorkbenchMenu menu = openWorkbench(new ItemStack(Items.REDSTONE, 3), new ItemStack(Items.IRON_INGOT));
        assertTrue(jei.transfer(menu, RecipeTypes.CRAFTING, crafting("gold_from_redstone")));
        // " R " / "RIR" lands in the top two rows of the grid, slots 1-9.
        assertEquals(List.of(Items.AIR, Items.REDSTONE, Items.AIR, Items.REDSTONE, Items.IRON_INGOT, Items.REDSTONE, Items.AIR, Items.AIR, Items.AIR),
                menu.slots.subList(1, 10).stream().map(s -> s.getItem().getItem()).toList());
        assertEquals(Items.GOLD_INGOT, menu.getSlot(IndustrialWorkbenchMenu.RESULT).getItem().getItem());
        // Slots from INVENTORY up to SLOTS are all empty, so every given item moved into the grid.
        assertTrue(menu.slots.subList(IndustrialWorkbenchMenu.INVENTORY, IndustrialWorkbenchMenu.SLOTS).stream().noneMatch(s -> s.hasItem()));
        // Without the items nothing moves.
        assertFalse(jei.transfer(menu, RecipeTypes.CRAFTING, crafting("battery_block")));
        player.closeContainer();
    }

    @SuppressWarnings("unchecked")
    private static RecipeHolder<CraftingRecipe> crafting(String path) {
        // Recipes are found by id in the testpack namespace, and orElseThrow fails if the datapack
        // did not provide one.
        return jei.getRecipes(RecipeTypes.CRAFTING).stream().filter(r -> r.id().equals(ResourceLocation.fromNamespaceAndPath("testpack", path)))
                .findFirst().orElseThrow();
    }

    /** Places a new workbench, gives the player the items and opens it; returns the client's menu once synced. */
    private static IndustrialWorkbenchMenu openWorkbench(ItemStack... give) {
        BlockPos pos = new BlockPos(2, 64, 2);
        // The old block is removed before placing, so each call gets a new workbench with empty
        // contents.
        server.overworld().removeBlock(pos, false);
        // Flag 3 makes the change update neighbours and sends it to clients.
        server.overworld().setBlock(pos, mio_icif_blocks.INDUSTRIAL_WORKBENCH.get().defaultBlockState(), 3);
        // Only the main inventory list is emptied, so the items given next are all the player
        // holds there.
        java.util.Collections.fill(player.getInventory().items, ItemStack.EMPTY);
        // The player stands two blocks south of the workbench, within reach of its top face.
        player.setPos(2.5, 64, 4.5);
        for (ItemStack stack : give) player.getInventory().add(stack);
        // An empty-hand use on the block's top face opens it as a right click would.
        player.gameMode.useItemOn(player, server.overworld(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(2.5, 65, 2.5), Direction.UP, pos, false));
        // One server tick lets the menu open and the client screen appear.
        server.tickServer();
        // The cast fails if the screen that opened is not the workbench's.
        return ((mio_icif_gui_industrial_workbench) Minecraft.getInstance().screen).getMenu();
    }
}
