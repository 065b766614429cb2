/*
 * Drives single steps of the reactor model over a 54-slot grid nine slots wide and checks EU, heat
 * flow, wear and melting, then runs whole layouts through ReactorSimulation. ReactorCycle.step
 * takes the parts array, the number of active columns, the current hull heat and an enabled flag,
 * and returns a Result whose parts() feed the next step. Multi-cycle tests therefore chain calls,
 * passing r.parts() and r.hullHeat() back in.
 */
package com.beldaria.singularity_iteration.core.runtime.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.common.reactor.ReactorSimulation;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle.Part;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle.Profile;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle.Result;

class ReactorCycleTest {
    /**
     * fuel takes the rod count, so QUAD acts as four rods at once.
     */
    private static final Profile ROD = Profile.fuel(1);
    private static final Profile QUAD = Profile.fuel(4);
    /**
     * vent(capacity, heat let out per cycle, heat drawn from the hull per cycle); OVERCLOCKED
     * drawing 36 but letting out 20 nets 16 per cycle.
     */
    private static final Profile VENT = Profile.vent(1000, 6, 0);
    private static final Profile OVERCLOCKED = Profile.vent(1000, 20, 36);

    /**
     * Fills a 54-slot array from alternating slot and part arguments; unnamed slots stay null,
     * meaning empty.
     */
    private static Part[] grid(Object... slotsAndParts) {
        Part[] grid = new Part[54];
        for (int k = 0; k < slotsAndParts.length; k += 2) grid[(int) slotsAndParts[k]] = (Part) slotsAndParts[k + 1];
        return grid;
    }

    /**
     * Fuel parts start with 20,000 remaining cycles and others with 0; stored holds a part's heat
     * or, for a reflector, its wear.
     */
    private static Part part(Profile profile, int stored) {
        return new Part(profile, stored, profile.kind() == ReactorCycle.Kind.FUEL ? 20_000 : 0);
    }

    @Test
    void fuelGivesEuAndHeatByPulsesAndBurnsUp() {
        // A lone rod at slot 10 with vents above, left, right and below: 5 EU/t, 4 heat, one per vent.
        Result r = ReactorCycle.step(grid(10, part(ROD, 0), 1, part(VENT, 0), 9, part(VENT, 0),
                11, part(VENT, 0), 19, part(VENT, 0)), 3, 0, true);
        assertEquals(5.0, r.euPerTick());
        assertEquals(4, r.generatedHeat());
        assertEquals(4, r.emittedHeat(), "each vent let out the 1 heat it got");
        assertEquals(0, r.hullHeat());
        // Each step uses one fuel cycle: 20,000 becomes 19,999.
        assertEquals(19_999, r.parts()[10].remaining());

        // Two rods side by side pulse each other: 2 pulses each, 10 EU/t and 12 heat each.
        r = ReactorCycle.step(grid(0, part(ROD, 0), 1, part(ROD, 0)), 3, 0, true);
        // EU grows by 5 per pulse but heat does not grow linearly: one pulse gives 4 heat, two
        // give 12 per rod.
        assertEquals(20.0, r.euPerTick());
        assertEquals(24, r.hullHeat(), "no heat-holding neighbour, so the hull takes it");

        // The last cycle of fuel still runs; a spent rod stays but does nothing.
        r = ReactorCycle.step(grid(0, new Part(ROD, 0, 1)), 3, 0, true);
        assertEquals(0, r.parts()[0].remaining());
        r = ReactorCycle.step(r.parts(), 3, r.hullHeat(), true);
        assertEquals(0.0, r.euPerTick());
        assertEquals(4, r.hullHeat());
        assertNotNull(r.parts()[0]);
    }

    @Test
    void aReflectorAddsAPulsePerRodAndWearsOut() {
        // The reflector adds one pulse to its neighbouring rod, giving 2 pulses, 10 EU/t and 12
        // heat, and its wear rises by one.
        Part[] parts = grid(0, part(ROD, 0), 1, part(Profile.reflector(3), 0));
        Result r = ReactorCycle.step(parts, 3, 0, true);
        assertEquals(10.0, r.euPerTick());
        assertEquals(12, r.generatedHeat());
        assertEquals(1, r.parts()[1].stored());
        // Two more steps bring wear to 3, the capacity given to reflector(3); that step still pays
        // 10 EU/t, then the reflector is gone and the rod falls back to one pulse and 5 EU/t.
        r = ReactorCycle.step(ReactorCycle.step(r.parts(), 3, 0, true).parts(), 3, 0, true);
        assertEquals(10.0, r.euPerTick(), "the pulse that wears it out still counts");
        assertNull(r.parts()[1], "worn out at its capacity");
        assertEquals(5.0, ReactorCycle.step(r.parts(), 3, 0, true).euPerTick());

        r = ReactorCycle.step(grid(0, part(QUAD, 0), 1, part(Profile.reflector(100), 0)), 3, 0, true);
        assertEquals(4, r.parts()[1].stored(), "each rod of a quad pulses it");
    }

    @Test
    void heatHoldersFillCoolMoveAndMelt() {
        // A condensator takes what fits, sends the rest to the hull and never melts.
        Part[] parts = grid(0, part(ROD, 0), 1, part(Profile.condensator(10, 0), 0));
        // The rod's 4 heat per step fills the 10-capacity condensator to 8 after two steps; on the
        // third it holds 10 and the extra 2 go to the hull.
        Result r = ReactorCycle.step(ReactorCycle.step(parts, 3, 0, true).parts(), 3, 0, true);
        assertEquals(8, r.parts()[1].stored());
        r = ReactorCycle.step(r.parts(), 3, 0, true);
        assertEquals(10, r.parts()[1].stored());
        assertEquals(2, r.hullHeat());
        // The second condensator argument is drawn from the hull each step, 50 down to 48.
        r = ReactorCycle.step(grid(0, part(Profile.condensator(100, 2), 0)), 3, 50, true);
        assertEquals(2, r.parts()[0].stored(), "its absorption draws from the hull");
        assertEquals(48, r.hullHeat());

        // Vents let out their own heat; an overclocked one first draws from the hull.
        r = ReactorCycle.step(grid(0, part(VENT, 10)), 3, 0, true);
        // The vent held 10 and let out 6, keeping 4.
        assertEquals(4, r.parts()[0].stored());
        assertEquals(6, r.emittedHeat());
        // It draws 36 from the 100 hull heat, leaving 64, then lets out 20, keeping 16.
        r = ReactorCycle.step(grid(0, part(OVERCLOCKED, 0)), 3, 100, true);
        assertEquals(16, r.parts()[0].stored());
        assertEquals(64, r.hullHeat());
        assertEquals(20, r.emittedHeat());

        // A switch evens out with its neighbour (up to 12) and then with the hull (up to 4).
        r = ReactorCycle.step(grid(0, part(Profile.exchanger(2500, 12, 4), 100), 1, part(Profile.cell(2500), 0)), 3, 0, true);
        // The exchanger gives 12 to its neighbour cell and 4 to the hull: 100 - 16 = 84.
        assertEquals(84, r.parts()[0].stored());
        assertEquals(12, r.parts()[1].stored());
        assertEquals(4, r.hullHeat());

        // Over capacity a part melts and its heat goes with it.
        r = ReactorCycle.step(grid(0, part(QUAD, 0), 1, part(Profile.cell(10), 0)), 3, 0, true);
        assertNull(r.parts()[1]);
        assertEquals(96, r.generatedHeat());
        assertEquals(0, r.hullHeat());
        // 990 plus the 36 drawn exceeds the vent's 1000 capacity, so it is removed.
        assertNull(ReactorCycle.step(grid(0, part(OVERCLOCKED, 990)), 3, 100, true).parts()[0]);
    }

    @Test
    void hullHeatAccumulatesOnlyWhileEnabledAndOnlyInActiveColumns() {
        // Slot 5 lies in column 5, past the 3 active columns, so that rod neither burns fuel nor
        // heats the hull; three steps of the other rod give 3 * 4 = 12.
        Part[] parts = grid(0, part(ROD, 0), 5, part(ROD, 0));
        Result r = ReactorCycle.step(parts, 3, 0, true);
        for (int i = 0; i < 2; i++) r = ReactorCycle.step(r.parts(), 3, r.hullHeat(), true);
        assertEquals(12, r.hullHeat(), "the rod in column 5 is outside a 3-column reactor");
        assertEquals(10_000, r.maxHullHeat());
        assertEquals(20_000, r.parts()[5].remaining());

        // With the enabled flag false, hull heat, EU and fuel all stay as they were.
        Result off = ReactorCycle.step(r.parts(), 3, r.hullHeat(), false);
        assertEquals(12, off.hullHeat());
        assertEquals(0.0, off.euPerTick());
        assertEquals(r.parts()[0].remaining(), off.parts()[0].remaining());
    }

    @Test
    void presetsRunThroughTheSimulation() {
        // parse writes the column count it read into columns[0]; in these layouts '/' starts a new
        // row and '_' is an empty slot.
        int[] columns = {0};
        ReactorSimulation.Report safe = ReactorSimulation.run(ReactorSimulation.parse(
                "basic_heat_vent,uranium_fuel_rod,basic_heat_vent/_,basic_heat_vent,_", columns), columns[0]);
        assertEquals(3, columns[0]);
        assertTrue(safe.stable());
        assertEquals(5.0, safe.euPerTick());
        assertEquals(4, safe.ventPerCycle());

        // A quad rod with one vent: the vent melts at cycle 12, then 96 a cycle go to the hull.
        ReactorSimulation.Report hot = ReactorSimulation.run(ReactorSimulation.parse(
                "quad_uranium_fuel_rod,basic_heat_vent,_", columns), columns[0]);
        assertFalse(hot.stable());
        assertEquals(1, hot.melted());
        // The 96 heat of the melting cycle leaves with the vent, and the hull total equals 88
        // further cycles of 96.
        assertEquals(88 * 96, hot.hullHeat());
        assertEquals(117, hot.secondsToMeltdown());

        // Three reflectors: 6 pulses per rod, 336 heat a cycle, meltdown in cycle 30.
        ReactorSimulation.Report boom = ReactorSimulation.run(ReactorSimulation.parse(
                "neutron_reflector,quad_uranium_fuel_rod,neutron_reflector/_,neutron_reflector,_", columns), columns[0]);
        // 336 * 29 = 9,744 is under the 10,000 hull limit while 336 * 30 = 10,080 is over, and 4
        // rods * 6 pulses * 5 EU gives 120 EU/t.
        assertEquals(30, boom.meltdownCycle());
        assertEquals(120.0, boom.euPerTick());
    }
}
