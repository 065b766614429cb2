/*
 * Checks two crafting rules of the industrial workbench on a test server whose data pack holds one
 * shapeless recipe made for the test. The start helper writes that recipe so a chosen ingredient
 * gives 3 iron ingots, and putInGrid opens the bench and carries a stack from the first hotbar
 * slot to the middle of the grid with two pickup clicks. One test crafts a solar panel holding a
 * battery and expects the battery back in the grid. The other fills the inventory so that only one
 * of three ingots fits and expects a shift-click to craft nothing.
 */
package com.beldaria.singularity_iteration.common.menu.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarPanel;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class IndustrialWorkbenchTest {
    private static final BlockPos PANEL = new BlockPos(0, 64, 0), BENCH = new BlockPos(4, 64, 0);
    /**
     * The menu slot the tests treat as inventory slot 0, 27 slots past the start of the player
     * section, after the main inventory rows.
     */
    private static final int HOTBAR = IndustrialWorkbenchMenu.INVENTORY + 27;

    /** A game with one shapeless recipe of the pack's: the ingredient makes 3 iron ingots. */
    private static MinecraftServer start(Path pack, String ingredient) throws IOException {
        // The recipe goes under the test namespace of the temporary pack that TestGame.start(pack)
        // loads.
        Path recipe = pack.resolve("data/test/recipe/to_iron.json");
        Files.createDirectories(recipe.getParent());
        Files.writeString(recipe, """
                {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "%s"}],
                 "result": {"id": "minecraft:iron_ingot", "count": 3}}""".formatted(ingredient));
        return TestGame.start(pack);
    }

    /** The player opens the bench and puts the stack into the grid's middle from the first hotbar slot. */
    private static void putInGrid(ServerPlayer player, ItemStack stack) {
        player.getInventory().items.set(0, stack);
        TestGame.use(player, BENCH);
        // The first pickup lifts the stack onto the cursor and the second, on grid slot 4 of 0 to
        // 8, puts it down in the middle.
        PlayerActions.click(HOTBAR, ClickType.PICKUP);
        PlayerActions.click(IndustrialWorkbenchMenu.GRID + 4, ClickType.PICKUP);
    }

    @Test
    void aMachineCraftedIntoItsSalvageHandsItsBatteryBackIntoTheGrid(@TempDir Path pack) throws IOException {
        MinecraftServer server = start(pack, "mio_icif:generator/block_advanced_solar_panel");
        ServerPlayer player = TestGame.join(server, "Builder");
        PlayerActions.place(player, PANEL, mio_icif_blocks.ADVANCED_SOLAR_PANEL.get(), 0);
        ((mio_icif_AdvancedSolarPanel) server.overworld().getBlockEntity(PANEL)).getItemHandler()
                .insertItem(0, new ItemStack(mio_icif_normal.BAT.get()), false);
        ItemStack panel = PlayerActions.breakBlock(player, PANEL).get(0);

        PlayerActions.place(player, BENCH, mio_icif_blocks.INDUSTRIAL_WORKBENCH_ITEM.get(), 0);
        player.getInventory().items.set(1, ItemStack.EMPTY);
        putInGrid(player, panel);
        // Picking up from the result slot crafts and puts the ingots on the cursor, which
        // getCarried then reads.
        PlayerActions.click(IndustrialWorkbenchMenu.RESULT, ClickType.PICKUP);

        ItemStack made = player.containerMenu.getCarried();
        assertTrue(made.is(Items.IRON_INGOT) && made.getCount() == 3, "crafted " + made);
        ItemStack back = player.containerMenu.getSlot(IndustrialWorkbenchMenu.GRID + 4).getItem();
        assertTrue(back.is(mio_icif_normal.BAT.get()), "the battery is handed back into the grid: " + back);
        // ItemStack.EMPTY has a count of 0, so the result slot must be empty: the returned battery
        // matches no recipe.
        assertEquals(ItemStack.EMPTY.getCount(), player.containerMenu.getSlot(IndustrialWorkbenchMenu.RESULT).getItem().getCount(),
                "a battery alone makes nothing");
        server.stopServer();
    }

    @Test
    void aCraftThatFitsOnlyInPartIsNotShiftClickedOut(@TempDir Path pack) throws IOException {
        MinecraftServer server = start(pack, "minecraft:cobblestone");
        ServerPlayer player = TestGame.join(server, "Builder");
        PlayerActions.place(player, BENCH, mio_icif_blocks.INDUSTRIAL_WORKBENCH_ITEM.get(), 0);
        putInGrid(player, new ItemStack(Items.COBBLESTONE));
        // Room for one ingot of the three: a full inventory but for one ingot short of a stack.
        for (int i = 0; i < 36; i++) player.getInventory().items.set(i, new ItemStack(Items.GRAVEL, 64));
        player.getInventory().items.set(9, new ItemStack(Items.IRON_INGOT, 63));

        // QUICK_MOVE is the shift-click on the result.
        PlayerActions.click(IndustrialWorkbenchMenu.RESULT, ClickType.QUICK_MOVE);

        // The ingots stay at 63, so the one ingot that would fit was not given on its own.
        assertEquals(63, player.getInventory().items.get(9).getCount(), "no ingot is taken without its craft");
        assertTrue(player.containerMenu.getSlot(IndustrialWorkbenchMenu.GRID + 4).getItem().is(Items.COBBLESTONE),
                "the grid is not used up");
        server.stopServer();
    }
}
