/*
 * Checks what a broken machine drops. If its recipes use a machine hull, it drops the lowest such
 * hull plus the items in its slots; if no recipe uses one, it drops itself carrying its contents.
 * For the solar panel, the tooltip lists the contents, crafting leaves a recovered-parts item, and
 * using that item returns the batteries. Finally the server is restarted with a data pack that
 * adds a hull-free recipe for the semifluid generator, which then drops itself, so the choice
 * follows the recipes the server has loaded.
 */
package com.beldaria.singularity_iteration.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_AdvancedSolarPanel;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

class MachineSalvageTest {
    /**
     * Every machine is placed and broken at this one position.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Places the block from the player's hand and returns whatever breaking it dropped.
     */
    private static List<ItemStack> placeAndBreak(ServerPlayer player, Block machine) {
        PlayerActions.place(player, POS, machine, 0);
        return PlayerActions.breakBlock(player, POS);
    }

    @Test
    void aBrokenMachineDropsTheLowestHullItsRecipesUseOrItselfWithItsContents(@TempDir Path pack) throws IOException {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        // The diesel generator is crafted from a basic hull; the fuel left in its slot drops beside the hull.
        PlayerActions.place(player, POS, mio_icif_blocks.DIESEL_GENERATOR.get(), 0);
        // The diesel bucket goes into inventory slot 1.
        player.getInventory().items.set(1, new ItemStack(mio_icif_fluids.DIESELOIL_BUCKET.get()));
        TestGame.use(player, POS);
        // A quick-move click on menu slot 31 moves the bucket into the opened generator, so it
        // counts among the machine's contents when broken.
        PlayerActions.click(30 + 1, ClickType.QUICK_MOVE);
        List<ItemStack> drops = PlayerActions.breakBlock(player, POS);
        // Exactly two drops, in order: the hull first, then the contents.
        assertEquals(2, drops.size());
        assertTrue(drops.get(0).is(mio_icif_blocks.MACHINE_HULL_BASIC_ITEM.get()));
        assertTrue(drops.get(1).is(mio_icif_fluids.DIESELOIL_BUCKET.get()));
        drops = placeAndBreak(player, mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR.get());
        // This generator's recipes use the advanced hull, so that hull drops instead of the basic
        // one.
        assertTrue(drops.get(0).is(mio_icif_blocks.MACHINE_HULL_ADVANCED_ITEM.get()));

        // No recipe of the solar panel uses a hull: it drops itself with its batteries, which its tooltip lists.
        PlayerActions.place(player, POS, mio_icif_blocks.ADVANCED_SOLAR_PANEL.get(), 0);
        var slots = ((mio_icif_AdvancedSolarPanel) server.overworld().getBlockEntity(POS)).getItemHandler();
        // The batteries go straight into handler slots 0 and 1 without using a menu.
        slots.insertItem(0, new ItemStack(mio_icif_normal.BAT.get()), false);
        slots.insertItem(1, new ItemStack(mio_icif_normal.BAT.get()), false);
        ItemStack panel = PlayerActions.breakBlock(player, POS).get(0);
        assertTrue(panel.is(mio_icif_blocks.ADVANCED_SOLAR_PANEL_ITEM.get()));
        // Tooltip lines are turned into strings and joined into one string, so the checks can
        // search for translation keys with their arguments.
        String tooltip = panel.getTooltipLines(Item.TooltipContext.of(server.overworld()), player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList().toString();
        // With no translations loaded, each key appears followed by its arguments in brackets.
        assertTrue(tooltip.contains("tooltip.mio_icif.machine_contents [2]"), tooltip);
        assertTrue(tooltip.contains("tooltip.mio_icif.recovered_parts.entry [1, item.mio_icif.normal.bat]"), tooltip);
        // Crafted into something else, the machine hands its two batteries back packed in one item.
        ItemStack parts = panel.getItem().getCraftingRemainingItem(panel);
        assertTrue(parts.is(mio_icif_normal.RECOVERED_PARTS.get()));
        PlayerActions.hold(player, parts);
        player.gameMode.useItem(player, player.level(), parts, InteractionHand.MAIN_HAND);
        // Using the parts item must put exactly two batteries into the main inventory.
        assertTrue(player.getInventory().items.stream().filter(s -> s.is(mio_icif_normal.BAT.get())).count() == 2);
        // The first server is stopped so a new one can start with the extra data pack.
        server.stopServer();

        // A data pack adds a hull-free recipe: with the new recipes the semifluid generator drops itself.
        Path recipe = pack.resolve("data/test/recipe/semifluid.json");
        Files.createDirectories(recipe.getParent());
        Files.writeString(recipe, """
                {"type": "minecraft:crafting_shapeless", "ingredients": [{"item": "minecraft:bucket"}],
                 "result": {"id": "mio_icif:generator/block_advanced_semifluid_generator"}}""");
        // The restarted server loads the pack, so the semifluid generator now also has a recipe
        // that needs only a bucket.
        server = TestGame.start(pack);
        player = TestGame.join(server, "Builder");
        drops = placeAndBreak(player, mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR.get());
        assertTrue(drops.get(0).is(mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR_ITEM.get()));
        server.stopServer();
    }
}
