/*
 * Fills two liquid-fuel generators through their open menus by shift-clicking filled containers
 * from the hotbar. Each generator takes only its own fuel and hands back the empty container,
 * holding a new one while the output slot is occupied. The test then checks per-tick EU, the
 * config output multiplier, burning stopping when the buffer is full, and the values the screen
 * shows.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.Singularity_Iteration_Config;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_diesel_generator;
import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class FuelGeneratorTest {
    /** Menu slot of hotbar slot i: after the 3 machine slots and the 27 inventory slots. */
    private static int hotbar(int i) {
        // For example hotbar(3) = 33.
        return 30 + i;
    }

    @Test
    void bucketsAndCellsOfTheRightFuelFillTheTankAndReturnTheirContainerAndTheFuelBurnsIntoScaledEu() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        BlockPos pos = new BlockPos(0, 64, 0);
        PlayerActions.place(player, pos, mio_icif_blocks.DIESEL_GENERATOR.get(), 0);
        var diesel = (mio_icif_diesel_generator) server.overworld().getBlockEntity(pos);
        Inventory inventory = player.getInventory();
        // Hotbar slot 1 holds biogas, slot 2 a diesel bucket and slot 3 a diesel cell; slot 0
        // stays free.
        inventory.items.set(1, new ItemStack(mio_icif_fluids.BIOGAS_BUCKET.get()));
        inventory.items.set(2, new ItemStack(mio_icif_fluids.DIESELOIL_BUCKET.get()));
        inventory.items.set(3, new ItemStack(mio_icif_cells.CELL_DIESELOIL.get()));
        TestGame.use(player, pos);
        assertInstanceOf(mio_icif_gui_diesel_generator.class, Minecraft.getInstance().screen);

        // Quick-move is the shift-click that sends the hotbar stack into the machine.
        PlayerActions.click(hotbar(1), ClickType.QUICK_MOVE);
        assertTrue(inventory.items.get(1).is(mio_icif_fluids.BIOGAS_BUCKET.get()), "biogas is refused");
        PlayerActions.click(hotbar(3), ClickType.QUICK_MOVE);
        TestGame.tick(server, 1);
        // The diesel generator's first tick: 1,000 mB in, 1 mB burnt, 999 left.
        assertEquals(999, diesel.getFuelAmount(), "the cell filled 1000 mB and 1 mB burnt");
        assertEquals(120, diesel.getEnergyStorage().getAmount(), "120 EU/t");
        assertTrue(diesel.itemHandler.getStackInSlot(1).is(mio_icif_cells.CELL_EMPTY.get()), "the empty cell comes back");

        // The empty bucket cannot join the empty cell in the output slot, so the bucket waits until it is taken.
        PlayerActions.click(hotbar(2), ClickType.QUICK_MOVE);
        TestGame.tick(server, 1);
        assertEquals(998, diesel.getFuelAmount());
        // Menu slot 1 is the machine's output; picking up the empty cell frees it for the bucket.
        PlayerActions.click(1, ClickType.PICKUP);
        TestGame.tick(server, 1);
        // The waiting bucket is emptied now: 998 + 1,000 − 1 = 1,997.
        assertEquals(1997, diesel.getFuelAmount());
        assertTrue(diesel.itemHandler.getStackInSlot(1).is(Items.BUCKET));

        var dial = Singularity_Iteration_Config.GENERATOR_OUTPUT.get("diesel_generator");
        // The multiplier is global config, so the finally block restores 1.0 even if the tick
        // throws.
        dial.set(0.5);
        try {
            TestGame.tick(server, 1);
        } finally {
            dial.set(1.0);
        }
        // Three full ticks gave 3 × 120 = 360, and the halved tick adds 60, making 420.
        assertEquals(420, diesel.getEnergyStorage().getAmount(), "GeneratorOutput halves it");
        // Nothing takes the output: fuel burns only while the buffer has room for a tick's output.
        TestGame.tick(server, 200);
        // After 200 ticks the buffer is full, so fuel and energy are sampled to check they stop
        // changing.
        int fuel = diesel.getFuelAmount();
        long energy = diesel.getEnergyStorage().getAmount();
        TestGame.tick(server, 5);
        assertEquals(fuel, diesel.getFuelAmount());
        // Full means within one tick's 120 EU of the 20,000 capacity.
        assertTrue(energy > 20000 - 120, "full");
        String shown = Minecraft.getInstance().render(0, 0).allText();
        // The screen shows the buffer as amount and 20,000 capacity, and the fuel tank as amount
        // and 10,000.
        assertTrue(shown.contains("gui.mio_icif.generator.energy [" + energy + ", 20000]"), shown);
        assertTrue(shown.contains("gui.mio_icif.generator.fuel [" + fuel + ", 10000]"), shown);

        BlockPos semi = new BlockPos(4, 64, 0);
        PlayerActions.place(player, semi, mio_icif_blocks.ADVANCED_SEMIFLUID_GENERATOR.get(), 0);
        var biogas = (mio_icif_advanced_semifluid_generator) server.overworld().getBlockEntity(semi);
        // Hotbar slot 4 gets a diesel bucket to try on the semifluid generator; the biogas bucket
        // from slot 1 is still there.
        inventory.items.set(4, new ItemStack(mio_icif_fluids.DIESELOIL_BUCKET.get()));
        TestGame.use(player, semi);
        PlayerActions.click(hotbar(4), ClickType.QUICK_MOVE);
        PlayerActions.click(hotbar(1), ClickType.QUICK_MOVE);
        TestGame.tick(server, 1);
        assertTrue(inventory.items.get(4).is(mio_icif_fluids.DIESELOIL_BUCKET.get()), "diesel is refused");
        // Biogas behaves like the diesel cell: 1,000 mB in and 1 burnt on the first tick.
        assertEquals(999, biogas.getFuelAmount());
        assertEquals(64, biogas.getEnergyStorage().getAmount(), "64 EU/t from biogas");
        server.stopServer();
    }
}
