/*
 * Tests a redstone reactor coolant injector placed against a nuclear reactor. Through automation
 * it accepts redstone but not lapis and gives nothing back, and it does nothing without EU. Once a
 * wire links it to a creative generator, it refills a condensator whose heat is above 85 %,
 * spending one coolant and 1000 EU. The two helpers set and read a lapis condensator's stored
 * heat, and the injector's screen tooltip is checked against its buffer.
 */
package com.beldaria.singularity_iteration.common.blockentity.producer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.producer.mio_icif_block_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_redstone_reactor_coolant_injector;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_condensator;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

class ReactorCoolantInjectorTest {
    private static final BlockPos REACTOR = new BlockPos(0, 64, 0);
    /**
     * One step toward -z from the reactor, so the two blocks touch.
     */
    private static final BlockPos INJECTOR = new BlockPos(0, 64, -1);

    /**
     * Gives a lapis condensator a chosen starting heat, so each reactor slot can begin at a known
     * fill.
     */
    private static ItemStack condensator(int heat) {
        ItemStack stack = new ItemStack(mio_icif_reactors.LAPIS_CONDENSATOR.get());
        ((mio_icif_condensator) stack.getItem()).setStoredHeat(stack, heat);
        return stack;
    }

    /**
     * Casts the slot's item to a condensator, so the slot must hold one.
     */
    private static int heat(IItemHandler parts, int slot) {
        return ((mio_icif_condensator) parts.getStackInSlot(slot).getItem()).getStoredHeat(parts.getStackInSlot(slot));
    }

    @Test
    void condensatorsAbove85PercentAreRefilledForACoolantAnd1000EuEach_notWithoutEu() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        player.setPos(0.5, 64, 2.5);
        ServerLevel level = server.overworld();
        TestGame.place(server, REACTOR, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        TestGame.place(server, INJECTOR, mio_icif_blocks.REDSTONE_REACTOR_COOLANT_INJECTOR.get());
        IItemHandler parts = level.getCapability(Capabilities.ItemHandler.BLOCK, REACTOR, Direction.UP);
        // The test's messages put a condensator's capacity at 100,000 heat, so 90,000 is over the
        // 85 % mark and 80,000 is under it.
        parts.insertItem(0, condensator(90_000), false);
        parts.insertItem(1, condensator(80_000), false);
        IItemHandler coolant = level.getCapability(Capabilities.ItemHandler.BLOCK, INJECTOR, Direction.WEST);
        // A refused insert returns the whole stack, so a count of 1 means the lapis was rejected.
        assertEquals(1, coolant.insertItem(0, new ItemStack(Items.LAPIS_LAZULI), false).getCount(), "not its coolant");
        assertTrue(coolant.insertItem(0, new ItemStack(Items.REDSTONE, 2), false).isEmpty());
        assertTrue(coolant.extractItem(0, 1, false).isEmpty(), "automation only puts coolant in");

        // After forty ticks with an empty buffer, the hot condensator, both redstone and the
        // inactive state are all unchanged.
        TestGame.tick(server, 40);
        assertEquals(90_000, heat(parts, 0), "no EU, no refill");
        assertEquals(2, coolant.getStackInSlot(0).getCount());
        assertFalse(level.getBlockState(INJECTOR).getValue(mio_icif_block_reactor_coolant_injector.ACTIVE));

        // The wire and the generator continue the line north, on the side away from the reactor.
        TestGame.place(server, INJECTOR.offset(0, 0, -1), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, INJECTOR.offset(0, 0, -2), mio_icif_blocks.CREATIVE_GENERATOR.get());
        AbstractReactorCoolantInjector injector = (AbstractReactorCoolantInjector) level.getBlockEntity(INJECTOR);
        TestGame.tick(server, 8);
        assertEquals(8 * 128, injector.apiGetStoredEnergy(), "128 EU/t at MV, arriving after the injector's turn");
        assertEquals(90_000, heat(parts, 0));
        // Each tick the injector acts before that tick's 128 EU arrives. So after 8 ticks it holds
        // 1024 EU, but it has only ever acted on 896 or less, which is short of 1000. On the 9th
        // tick it starts at 1024, refills, pays 1000 and then receives 128, leaving 9 × 128 − 1000
        // = 152.
        TestGame.tick(server, 1);
        assertEquals(0, heat(parts, 0), "refilled");
        assertEquals(80_000, heat(parts, 1), "80 % is not above 85 %");
        assertEquals(9 * 128 - 1000, injector.apiGetStoredEnergy());
        assertEquals(1, coolant.getStackInSlot(0).getCount());
        assertTrue(level.getBlockState(INJECTOR).getValue(mio_icif_block_reactor_coolant_injector.ACTIVE));

        // Its screen shows the buffer when the mouse is over the gauge.
        TestGame.use(player, INJECTOR);
        assertInstanceOf(mio_icif_gui_redstone_reactor_coolant_injector.class, Minecraft.getInstance().screen);
        // The expected text reads the buffer after this tick, so the screen must show the live
        // value next to the 48,000 capacity.
        TestGame.tick(server, 1);
        String text = Minecraft.getInstance().render(125 + 9 + 2, 37 + 57 + 2).allText();
        assertTrue(text.contains("gui.mio_icif.energy [" + injector.apiGetStoredEnergy() + ", 48000]"), text);
        server.stopServer();
    }
}
