/*
 * Loads a reactor through its item capability with two fuel rods and two 10K coolant cells. One
 * cell is fresh and one is nearly full. The test then checks that a cell holds a rod's heat
 * without the hull warming, and that the nearly full cell is destroyed once its heat passes
 * capacity. The load helper and reactor lookup are shared with NuclearReactorTest.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

class CoolantCellTest {
    @Test
    void aCoolantCellBesideAFuelRodTakesItsHeatUpToItsCapacityAndMeltsPastIt() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        TestGame.place(server, pos, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        // A fresh cell next to one rod, and a nearly full one next to another.
        ItemStack hot = new ItemStack(mio_icif_reactors.COOLANT_CELL_10K.get());
        // Stored heat 9,990 out of a capacity of 10,000 leaves room for only 10 more.
        hot.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), new ReactorComponentData(9_990, 10_000));
        // Pairs of slot and item: fresh cell in slot 0 beside the rod in slot 1, rod in slot 18
        // beside the hot cell in slot 19.
        assertEquals(0, NuclearReactorTest.load(level, pos, 0, mio_icif_reactors.COOLANT_CELL_10K.get(),
                1, mio_icif_reactors.URANIUM_FUEL_ROD.get(), 18, mio_icif_reactors.URANIUM_FUEL_ROD.get(), 19, hot), "the reactor takes the cells");
        var parts = NuclearReactorTest.reactor(level, pos).getReactorItemHandler();
        // Twenty ticks let at least one reactor cycle run.
        TestGame.tick(server, 20);
        int stored = parts.getStackInSlot(0).get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get()).storedValue();
        // The fresh cell must hold some heat, but never more than its 10,000 capacity.
        assertTrue(stored > 0 && stored <= 10_000, "the cell holds the rod's heat: " + stored);
        assertEquals(0, NuclearReactorTest.reactor(level, pos).getHullHeat(), "none of it reaches the hull");
        // Forty more ticks push the hot cell past its last 10 units of room.
        TestGame.tick(server, 40);
        assertTrue(parts.getStackInSlot(19).isEmpty(), "past its capacity the cell melts");
        server.stopServer();
    }
}
