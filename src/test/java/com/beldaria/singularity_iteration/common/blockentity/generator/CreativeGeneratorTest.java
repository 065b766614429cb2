/*
 * Checks the creative generator end to end. It refills its buffer to the configured rate each tick
 * while nothing draws power, and its client screen sets the rate through preset buttons, a
 * multiplier and a typed value. Changes reach the server block entity and sync back to the client
 * menu. Invalid input, switching off, and a player leaving creative mode are also covered. The
 * helpers press widgets by their visible label or type into the first text box.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.client.screen.CreativeGeneratorScreen;
import com.beldaria.singularity_iteration.common.menu.generator.CreativeGeneratorMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

class CreativeGeneratorTest {
    /**
     * Single shared position; the player stands two blocks south of it.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private static void click(Screen screen, String label) {
        // Every child of the screen is cast to AbstractWidget, so a child of another type throws.
        // A label that matches no widget fails through orElseThrow.
        AbstractWidget button = screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // Clicking one pixel inside the widget's top-left corner lands within its bounds for any
        // widget size.
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    private static void type(Screen screen, String text) {
        // Focuses the first text box by clicking it; the key is then pressed repeatedly until the
        // box's value is empty.
        EditBox box = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
        screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        while (!box.getValue().isEmpty()) screen.keyPressed(259, 0, 0);
        // Each character goes through charTyped, then a final key press submits the value.
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
        screen.keyPressed(257, 0, 0);
    }

    @Test
    void refillsToItsRateAndTheScreenChangesTheRateForAllowedPlayersOnly() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        player.setGameMode(GameType.CREATIVE);
        player.setPos(0.5, 65, 2.5);
        TestGame.place(server, POS, mio_icif_blocks.CREATIVE_GENERATOR.get());
        // Two ticks give the generator time to refill and set its ACTIVE state.
        TestGame.tick(server, 2);
        mio_icif_creative_generator generator = (mio_icif_creative_generator) server.overworld().getBlockEntity(POS);
        assertEquals(8192, generator.getEnergyStorage().getAmount(), "refilled to the default rate");
        // Nothing is connected, so it sends nothing while its buffer stays full.
        assertEquals(0, generator.lastSent(), "nothing takes its output");
        assertTrue(server.overworld().getBlockState(POS).getValue(mio_icif_block_creative_generator.ACTIVE));

        TestGame.use(player, POS);
        Screen screen = Minecraft.getInstance().screen;
        assertInstanceOf(CreativeGeneratorScreen.class, screen);
        // Buttons are found by their displayed text, including the thousands separator.
        click(screen, "2,048");
        assertEquals(2048, generator.rate());
        // The multiplier applies to the current rate: 2,048 × 10 = 20,480.
        click(screen, "x10");
        assertEquals(20480, generator.rate());
        // One tick is needed before the client menu and the buffer show the new rate.
        TestGame.tick(server, 1);
        assertEquals(20480, ((CreativeGeneratorMenu) Minecraft.getInstance().player.containerMenu).rate(), "synced to the client");
        assertEquals(20480, generator.getEnergyStorage().getAmount());

        // The k suffix scales by a thousand: 1.5 × 1,000 = 1,500.
        type(screen, "1.5k");
        assertEquals(1500, generator.rate(), "a typed rate goes through the packet");
        // Empty text, non-numbers, an unknown suffix and a negative value each leave the rate at
        // 1,500.
        for (String bad : new String[] {"", "abc", "2T", "-5"}) {
            type(screen, bad);
            assertEquals(1500, generator.rate(), "rejected: '" + bad + "'");
        }
        // After a rejected value the rendered screen shows the invalid-input translation key.
        assertTrue(Minecraft.getInstance().render(0, 0).allText().contains("gui.mio_icif.creative_generator.invalid"));

        // The toggle is labelled with its current state, so pressing "on" switches it off.
        click(screen, "gui.mio_icif.creative_generator.on");
        assertTrue(!generator.enabled());
        TestGame.tick(server, 1);
        // Once off, the buffer is emptied on the next tick instead of refilled.
        assertEquals(0, generator.getEnergyStorage().getAmount(), "switched off: the buffer is kept empty");

        player.setGameMode(GameType.SURVIVAL); // allowed() now refuses
        // Neither a preset click nor a typed value changes the 1,500 rate for a survival player.
        click(screen, "2,048");
        type(screen, "777");
        assertEquals(1500, generator.rate());
        // The server notices the player may no longer use the menu on the next tick and closes the
        // client screen.
        TestGame.tick(server, 1);
        assertTrue(Minecraft.getInstance().screen == null, "the menu closes for a player who may not use it");
        server.stopServer();
    }
}
