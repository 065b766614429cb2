/*
 * Checks the nuclear reactor through its block capabilities and its item handler. Parts are
 * inserted as automation would insert them, then the test follows EU into a wired CESU, hull heat,
 * part heat and wear over 20-tick cycles. It also covers chambers that add a column and break when
 * not touching exactly one core, incident records when the reactor is broken, and agreement with
 * ReactorSimulation. Each test starts and stops its own server.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.component.FuelRodDurability;
import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_condensator;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactor;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.reactor.ReactorSimulation;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorIncidents;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

class NuclearReactorTest {
    /**
     * Also used by CoolantCellTest through the shared helpers.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /** Another mod's automation puts the parts in, slot by slot; returns the stacks it could not place. */
    static int load(ServerLevel level, BlockPos at, Object... slotsAndItems) {
        // The parts are inserted through the item capability on the top face, as a pipe or hopper
        // from another mod would insert them.
        IItemHandler parts = level.getCapability(Capabilities.ItemHandler.BLOCK, at, Direction.UP);
        int refused = 0;
        // The arguments alternate slot then item. An odd count throws on the missing item, and a
        // slot that is not an Integer fails the cast.
        for (int k = 0; k < slotsAndItems.length; k += 2) {
            Object item = slotsAndItems[k + 1];
            // An ItemStack is inserted as given, keeping its data components; anything else must
            // be an ItemLike and becomes a single item.
            ItemStack stack = item instanceof ItemStack s ? s : new ItemStack((ItemLike) item);
            // A non-empty remainder means the slot refused some or all of the stack.
            if (!parts.insertItem((int) slotsAndItems[k], stack, false).isEmpty()) refused++;
        }
        return refused;
    }

    static mio_icif_nuclear_reactor_generator reactor(ServerLevel level, BlockPos at) {
        // Fails with a ClassCastException if the block at that position is not a reactor core.
        return (mio_icif_nuclear_reactor_generator) level.getBlockEntity(at);
    }

    @Test
    void fuelAndVentsMakeEuIntoTheWiresAndHullHeat_chambersAddColumnsAndDropWithoutOneCore() {
        MinecraftServer server = TestGame.start();
        ServerPlayer player = TestGame.join(server, "Builder");
        ServerLevel level = server.overworld();
        TestGame.place(server, POS, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        TestGame.place(server, POS.offset(0, 0, 1), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, POS.offset(0, 0, 2), mio_icif_blocks.CESU.get());
        // A rod cooled by three vents, and a lone rod that heats the hull by 4 a cycle.
        assertEquals(1, load(level, POS, 0, mio_icif_reactors.BASIC_HEAT_VENT.get(), 1, mio_icif_reactors.URANIUM_FUEL_ROD.get(),
                2, mio_icif_reactors.BASIC_HEAT_VENT.get(), 10, mio_icif_reactors.BASIC_HEAT_VENT.get(),
                45, mio_icif_reactors.URANIUM_FUEL_ROD.get(), 3, mio_icif_reactors.URANIUM_FUEL_ROD.get()),
                "column 3 is closed without a chamber");
        // Sixty ticks are three 20-tick cycles.
        TestGame.tick(server, 60);
        mio_icif_nuclear_reactor_generator reactor = reactor(level, POS);
        assertEquals(12, reactor.getHullHeat(), "three cycles of 4");
        AbstractEnergyBlockEntity cesu = (AbstractEnergyBlockEntity) level.getBlockEntity(POS.offset(0, 0, 2));
        long before = cesu.getEnergyStorage().getAmount();
        // The CESU reading is taken after warm-up, so only a steady 10-tick window is measured.
        TestGame.tick(server, 10);
        // Two running rods give 10 EU/t, 5 each, so 10 ticks give 100. The last argument allows a
        // difference of 1 EU.
        assertEquals(100, cesu.getEnergyStorage().getAmount() - before, 1, "10 EU/t through the wire");
        assertEquals(0, reactor.getReactorItemHandler().getStackInSlot(0)
                .get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get()).storedValue(), "the vents let their heat out");

        // A chamber on a side adds column 3; a second core beside it, or none, breaks it, and the column's part drops.
        TestGame.place(server, POS.offset(1, 0, 0), mio_icif_blocks.REACTOR_CHAMBER.get());
        // One tick lets the reactor see the chamber before slot 3 is filled.
        TestGame.tick(server, 1);
        // With the chamber in place, column 3 now accepts the rod that was refused earlier.
        assertEquals(0, load(level, POS, 3, mio_icif_reactors.URANIUM_FUEL_ROD.get()));
        TestGame.tick(server, 20);
        before = cesu.getEnergyStorage().getAmount();
        TestGame.tick(server, 10);
        // Three rods at 5 EU/t each: 15 × 10 = 150.
        assertEquals(150, cesu.getEnergyStorage().getAmount() - before, 1);
        // A second core on the far side of the chamber touches it, so the chamber breaks at once.
        TestGame.place(server, POS.offset(2, 0, 0), mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        assertTrue(level.getBlockState(POS.offset(1, 0, 0)).isAir(), "a chamber between two cores breaks");
        // The reactor drops the lost column's part on its next tick, not when the chamber breaks.
        TestGame.tick(server, 1);
        assertTrue(reactor.getReactorItemHandler().getStackInSlot(3).isEmpty());
        // Exactly one rod entity means only column 3's rod dropped, not the rods in the other
        // columns.
        assertEquals(1, level.getEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.item.ItemEntity i
                && i.getItem().is(mio_icif_reactors.URANIUM_FUEL_ROD.get())).count(), "the lost column's rod dropped");
        // A chamber placed far from any core breaks as soon as it is placed.
        TestGame.place(server, new BlockPos(20, 64, 20), mio_icif_blocks.REACTOR_CHAMBER.get());
        assertTrue(level.getBlockState(new BlockPos(20, 64, 20)).isAir(), "a chamber touching no core breaks");

        // Broken while running: a "removed" incident, and its blackbox among the drops.
        List<ItemStack> drops = PlayerActions.breakBlock(player, POS);
        // The first recorded incident is the one caused by breaking the running reactor.
        assertEquals(ReactorIncidents.REMOVED, ReactorIncidents.all(server).get(0).getString("Type"));
        assertEquals("removed", ReactorIncidents.mainCause(ReactorIncidents.all(server).get(0)));
        // The blackbox carries a positive incident id linking it to that record.
        assertTrue(drops.stream().anyMatch(s -> s.is(mio_icif_reactors.REACTOR_BLACKBOX.get()) && ReactorIncidents.idOf(s) > 0));
        server.stopServer();
    }

    @Test
    void partsCarryTheirHeatWearAndFuelThroughTheCycles_heatThawsIceAndSnow() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        TestGame.place(server, POS, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        // Ice directly above and snow one block east and up test that hull heat reaches nearby
        // blocks.
        level.setBlock(POS.above(), Blocks.ICE.defaultBlockState(), 3);
        level.setBlock(POS.offset(1, 1, 0), Blocks.SNOW.defaultBlockState(), 3);
        ItemStack lastFuel = new ItemStack(mio_icif_reactors.URANIUM_FUEL_ROD.get());
        // Durability 1 out of FUEL_CYCLES leaves this rod exactly one cycle of fuel.
        lastFuel.set(mio_icif_data_components.FUEL_ROD_DURABILITY.get(), new FuelRodDurability(1, mio_icif_reactors.FUEL_CYCLES));
        ItemStack worn = new ItemStack(mio_icif_reactors.NEUTRON_REFLECTOR.get());
        // 29,999 out of 30,000 leaves the reflector one pulse before it wears out.
        worn.set(mio_icif_data_components.REACTOR_COMPONENT_DATA.get(), new ReactorComponentData(29_999, 30_000));
        // The switch, vent and condensator surround the fresh rod in slot 1; the last rod in slot
        // 27 sits beside the reflector in slot 28.
        load(level, POS, 0, mio_icif_reactors.BASIC_HEAT_SWITCH.get(), 1, mio_icif_reactors.URANIUM_FUEL_ROD.get(),
                2, mio_icif_reactors.BASIC_HEAT_VENT.get(), 10, mio_icif_reactors.LAPIS_CONDENSATOR.get(), 27, lastFuel, 28, worn);
        // Exactly one 20-tick cycle runs before the part states are read.
        TestGame.tick(server, 20);
        mio_icif_nuclear_reactor_generator reactor = reactor(level, POS);
        IItemHandler parts = reactor.getReactorItemHandler();
        // The rod's 4 heat goes 2/1/1 to switch, vent and condensator; the switch passes 1 to the hull, the
        // reflector-pulsed last rod adds 12 there, the condensator draws 2 back and the vent lets its 1 out.
        assertEquals(2, parts.getStackInSlot(0).get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get()).storedValue());
        assertEquals(0, parts.getStackInSlot(2).get(mio_icif_data_components.REACTOR_COMPONENT_DATA.get()).storedValue());
        // The condensator's heat is read through its own item method rather than the generic
        // component data.
        assertEquals(3, ((mio_icif_condensator) parts.getStackInSlot(10).getItem()).getStoredHeat(parts.getStackInSlot(10)));
        assertEquals(10, reactor.getHullHeat());
        assertTrue(parts.getStackInSlot(28).isEmpty(), "the reflector wore out at its last pulse");
        // The spent rod stays in its slot instead of being removed.
        assertTrue(((mio_icif_reactor) parts.getStackInSlot(27).getItem()).isDepleted(parts.getStackInSlot(27)), "spent, and kept");
        assertFalse(((mio_icif_reactor) parts.getStackInSlot(1).getItem()).isDepleted(parts.getStackInSlot(1)));
        // A second cycle runs with the reflector gone and the slot-27 rod spent.
        TestGame.tick(server, 20);
        assertEquals(20 * 15 + 5, reactor.getEnergyStorage().getAmount(), "15 EU/t, then 5 once the spent rod gives nothing");
        // By now the hull heat has melted the ice into water and cleared the snow.
        assertTrue(level.getBlockState(POS.above()).is(Blocks.WATER));
        assertTrue(level.getBlockState(POS.offset(1, 1, 0)).isAir());
        server.stopServer();
    }

    @Test
    void theSimulatorGivesTheRunningReactorsEuAndHeatTrend() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        // The one-element array is passed to parse, and its first element is then given to run as
        // the column count.
        int[] columns = {0};
        // The layout string lists slots in order: a quad rod, a vent, then an empty slot.
        ReactorSimulation.Report sim = ReactorSimulation.run(ReactorSimulation.parse("quad_uranium_fuel_rod,basic_heat_vent,_", columns), columns[0]);
        TestGame.place(server, POS, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get());
        // The real reactor gets the same layout as the simulation: quad rod in slot 0, vent in
        // slot 1.
        load(level, POS, 0, mio_icif_reactors.QUAD_URANIUM_FUEL_ROD.get(), 1, mio_icif_reactors.BASIC_HEAT_VENT.get());
        // Fifteen cycles of warm-up before the trend is measured.
        TestGame.tick(server, 20 * 15);
        mio_icif_nuclear_reactor_generator reactor = reactor(level, POS);
        long energy = reactor.getEnergyStorage().getAmount();
        long hull = reactor.getHullHeat();
        // The measurement window is 200 ticks, or ten cycles.
        TestGame.tick(server, 20 * 10);
        // Energy gained over 200 ticks must equal the simulated EU/t times 200.
        assertEquals(sim.euPerTick() * 200, reactor.getEnergyStorage().getAmount() - energy);
        // Hull heat change divided by 10 cycles gives the per-cycle trend the simulation reports.
        assertEquals(sim.hullTrend(), (reactor.getHullHeat() - hull) / 10.0, "the vent melted, as in the simulation");
        // The vent in slot 1 is gone, consistent with the trend message above.
        assertTrue(reactor.getReactorItemHandler().getStackInSlot(1).isEmpty());
        server.stopServer();
    }
}
