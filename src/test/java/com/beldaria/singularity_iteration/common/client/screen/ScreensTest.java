/*
 * Checks that every menu type the mod registers opens the matching client screen. Blocks are
 * placed in a row and used, and items are used from the main hand. After one tick the client's
 * current screen must be a container screen of the expected class. Each opened screen's menu type
 * is collected, and the set must finally equal the entries of both menu registers, so an unopened
 * menu fails.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_tool_menus;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

class ScreensTest {
    /**
     * Filled by expect across the calls; JUnit makes a new instance per test, so it starts empty.
     */
    private final Set<MenuType<?>> opened = new HashSet<>();

    /**
     * Reads whatever screen the client shows at that moment, so it must run after the tick that
     * follows a use, and records the menu's type for the final comparison.
     */
    private void expect(Class<?> screenClass) {
        AbstractContainerScreen<?> screen = assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().screen);
        assertInstanceOf(screenClass, screen);
        opened.add(screen.getMenu().getType());
    }

    private void openBlock(MinecraftServer server, ServerPlayer player, int x, Block block, Class<?> screenClass) {
        // Each block goes at y 64, z 0 with its own x, so the seven blocks at x 0 to 6 never share
        // a spot.
        BlockPos pos = new BlockPos(x, 64, 0);
        TestGame.place(server, pos, block);
        TestGame.use(player, pos);
        TestGame.tick(server, 1);
        expect(screenClass);
    }

    private void openItem(MinecraftServer server, ServerPlayer player, ItemStack stack, Class<?> screenClass) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The stack is put in the main hand first, then the server's item use is called with that
        // same stack and hand.
        player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
        TestGame.tick(server, 1);
        expect(screenClass);
    }

    @Test
    void everyMenuOfTheModOpensItsBoundScreen() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Engineer");
        player.setGameMode(GameType.CREATIVE);
        // The player stands at x 4.5, z 2.5, a few blocks from every block of the row at x 0 to 6.
        player.setPos(4.5, 65, 2.5);

        openBlock(server, player, 0, mio_icif_blocks.CREATIVE_GENERATOR.get(), CreativeGeneratorScreen.class);
        openBlock(server, player, 1, mio_icif_blocks.ADVANCED_SOLAR_PANEL.get(), mio_icif_gui_advanced_solar_panel.class);
        openBlock(server, player, 2, mio_icif_blocks.DIESEL_GENERATOR.get(), mio_icif_gui_diesel_generator.class);
        openBlock(server, player, 3, mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR.get(), mio_icif_gui_advanced_semifluid_generator.class);
        openBlock(server, player, 4, mio_icif_blocks.INDUSTRIAL_WORKBENCH.get(), mio_icif_gui_industrial_workbench.class);
        openBlock(server, player, 5, mio_icif_blocks.REDSTONE_REACTOR_COOLANT_INJECTOR.get(), mio_icif_gui_redstone_reactor_coolant_injector.class);
        openBlock(server, player, 6, mio_icif_blocks.LAPIS_REACTOR_COOLANT_INJECTOR.get(), mio_icif_gui_lapis_reactor_coolant_injector.class);
        openItem(server, player, new ItemStack(mio_icif_normal.CROP_ANALYZER.get()), mio_icif_gui_crop_analyzer.class);
        openItem(server, player, new ItemStack(mio_icif_normal.OD_SCANNER.get()), mio_icif_gui_od_scanner.class);

        Set<MenuType<?>> registered = new HashSet<>();
        // Both registers are merged, so a menu from either one that no step opened makes the sets
        // differ.
        mio_icif_menus.MENUS.getEntries().forEach(holder -> registered.add(holder.get()));
        mio_icif_tool_menus.MENUS.getEntries().forEach(holder -> registered.add(holder.get()));
        assertEquals(registered, opened, "each menu of the two holders opened its screen");
        server.stopServer();
    }
}
