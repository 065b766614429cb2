/*
 * Checks the scanner item end to end on a running test game. Before each test a fresh server
 * starts, a player joins and holds a new scanner stack, and the server is stopped afterwards. Each
 * test uses the item through the player's game mode and then inspects the client screen, the
 * rendered text and the energy stored on the stack. The charged case expects nearby ore to be
 * counted and shown for an energy cost of 48, and the drained case expects a FAIL with no screen
 * and no scanner menu.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_od_scanner;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class ODScannerTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private ItemStack scanner;

    @BeforeEach
    void start() {
        server = TestGame.start();
        player = TestGame.join(server, "Prospector");
        scanner = new ItemStack(mio_icif_normal.OD_SCANNER.get());
        PlayerActions.hold(player, scanner);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private InteractionResult use() {
        // Uses the very stack that setup put in the main hand, so energy the tests read or drain
        // on the scanner field is the energy the item sees.
        return player.gameMode.useItem(player, player.level(), scanner, InteractionHand.MAIN_HAND);
    }

    @Test
    void chargedItCountsTheOresAroundThePlayerAndShowsThem() {
        var at = player.blockPosition();
        // Stacks three iron ore straight down at offset (2, -3..-5, 1) from the player; these
        // three are what the expected count of 3 in the rendered text refers to.
        for (int i = 0; i < 3; i++) TestGame.place(server, at.offset(2, -3 - i, 1), Blocks.IRON_ORE);
        TestGame.place(server, at.offset(20, -3, 0), Blocks.IRON_ORE); // out of reach
        // Read before use so the cost can be checked as a difference: a stack holding 1000 must
        // hold 952 afterwards.
        long before = ((mio_icif_od_scanner) scanner.getItem()).getEnergy(scanner);

        assertTrue(use().consumesAction());
        // One tick lets the client open the screen the use asked for.
        TestGame.tick(server, 1);
        assertInstanceOf(mio_icif_gui_od_scanner.class, Minecraft.getInstance().screen);
        String text = Minecraft.getInstance().render(0, 0).allText();
        assertTrue(text.contains("tooltip.mio_icif.ore.iron") && text.contains("3"), text);
        assertEquals(before - 48, ((mio_icif_od_scanner) scanner.getItem()).getEnergy(scanner));
    }

    @Test
    void unchargedItRefuses() {
        var item = (mio_icif_od_scanner) scanner.getItem();
        // Draining all but 10 leaves exactly 10 units on the stack, which the test expects to be
        // too little for a scan.
        item.consumeEnergy(scanner, item.getEnergy(scanner) - 10);

        assertEquals(InteractionResult.FAIL, use());
        TestGame.tick(server, 1);
        assertNull(Minecraft.getInstance().screen);
        assertFalse(player.containerMenu instanceof com.beldaria.singularity_iteration.common.menu.tool.mio_icif_od_scanner_menu);
    }
}
