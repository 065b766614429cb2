/*
 * Runs one advanced solar panel on a live server and client. It checks the day rate, the night
 * rate, a rate scaled by the config multiplier, no output when a block covers the panel, and the
 * buffer's cap. A drained battery is then shift-clicked from the hotbar into the panel through its
 * open screen and charged there. Finally the screen's text is compared with the live buffer and
 * the current output.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_advanced_solar_panel;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class SolarPanelTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void generatesByDayAndNightUnderOpenSkyFillsItsBufferChargesItsSlotsAndShowsItsState() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        ServerLevel level = server.overworld();
        PlayerActions.place(player, POS, mio_icif_blocks.ADVANCED_SOLAR_PANEL.get(), 0);
        var panel = (mio_icif_AdvancedSolarPanel) level.getBlockEntity(POS);
        var energy = panel.getEnergyStorage();
        // The buffer starts empty, so each reading is a running total: 10 × 8 = 80 by day, then 80
        // + 10 × 1 = 90 at night.
        level.setDayTime(1000);
        TestGame.tick(server, 10);
        assertEquals(80, energy.getAmount(), "8 EU/t by day");
        level.setDayTime(13000);
        TestGame.tick(server, 10);
        assertEquals(90, energy.getAmount(), "1 EU/t by night");
        // The config multiplier scales it; fractions carry over: 0.25 EU/t makes 2 EU in 10 ticks.
        var dial = Singularity_Iteration_Config.GENERATOR_OUTPUT.get("advanced_solar_panel");
        dial.set(0.25);
        // The reset sits in finally so that a failing tick still leaves the shared config at 1.0
        // for later code. The clock is still at night here, so the scaled rate is 0.25 of 1 EU/t.
        try {
            TestGame.tick(server, 10);
        } finally {
            dial.set(1.0);
        }
        assertEquals(92, energy.getAmount());
        // Stone three blocks above the panel blocks its sky; flag 3 updates neighbours and sends
        // the change to clients.
        level.setBlock(POS.offset(0, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        TestGame.tick(server, 10);
        assertEquals(92, energy.getAmount(), "no sky, no output");
        level.removeBlock(POS.offset(0, 3, 0), false);
        // From time 0, 4000 daytime ticks at 8 EU/t would add 32,000 to the 92 already held. The
        // 32,000 reading therefore shows the cap, not the rate.
        level.setDayTime(0);
        TestGame.tick(server, 4000);
        assertEquals(32000, energy.getAmount(), "the buffer holds 32000");

        ItemStack battery = new ItemStack(mio_icif_normal.BAT.get());
        // Emptied first, so whatever charge it holds after two ticks came from the panel.
        MioIcifAPI.instance().getItemAPI().setBatteryEnergy(battery, 0);
        player.getInventory().items.set(1, battery);
        TestGame.use(player, POS);
        assertInstanceOf(mio_icif_gui_advanced_solar_panel.class, Minecraft.getInstance().screen);
        // Menu index of hotbar slot 1, where the battery sits: past 4 leading slots and the 27
        // main-inventory slots.
        PlayerActions.click(4 + 27 + 1, ClickType.QUICK_MOVE);
        assertTrue(panel.getItemHandler().getStackInSlot(0).is(mio_icif_normal.BAT.get()), "the battery went into a slot");
        TestGame.tick(server, 2);
        // 64 after two ticks means 32 EU a tick, far below the full buffer, so the transfer rate
        // limits the charge, not the supply.
        assertEquals(64, MioIcifAPI.instance().getItemAPI().getBatteryStored(panel.getItemHandler().getStackInSlot(0)),
                "charged one LV packet a tick");
        String shown = Minecraft.getInstance().render(0, 0).allText();
        // The expected text is built from the buffer after those ticks, so the screen must track
        // the live value. Output reads 8 because it is day and the multiplier is back at 1.0.
        assertTrue(shown.contains("gui.mio_icif.generator.energy [" + energy.getAmount() + ", 32000]"), shown);
        assertTrue(shown.contains("gui.mio_icif.solar_panel.output [8]"), shown);
        server.stopServer();
    }
}
