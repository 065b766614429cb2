/*
 * Feeds hand-built cycle samples, component melts and blasts to ReactorAccidentAnalyzer.analyze
 * and checks the ordered list of findings it returns. The fourth argument marks a reactor as
 * removed. The third argument, 160 or 0 here, matches the last sample's tick. Three things are
 * pinned down: which causes are cited, the numbers each carries, and the order they come in, which
 * shifts with the number of samples.
 */
package com.beldaria.singularity_iteration.common.reactor.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.common.reactor.audit.ReactorAccidentAnalyzer.Blast;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorAccidentAnalyzer.Finding;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorBlackbox.Melt;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorBlackbox.Sample;
import com.beldaria.singularity_iteration.common.reactor.audit.ReactorBlackbox.Slot;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

class ReactorAccidentAnalyzerTest {
    /** A cycle making 500 heat, with the hull, columns, unloaded neighbours and dropped parts given. */
    private static Sample s(long t, long hullBefore, long hullAfter, int columns, int unloaded, int dropped) {
        return new Sample(t, hullBefore, hullAfter, 10_000, 500, 10, 0, 5.0, 1, columns, unloaded, true,
                false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, dropped, 0, 0);
    }

    /**
     * The slot stores the part kind as its ordinal, together with FLAG_MELTED. The analyzer
     * reports melts by kind name, as in "fuel:1,vent:2".
     */
    private static Melt melt(ReactorCycle.Kind kind, long t) {
        return new Melt(0, new Slot("mio_icif:x", kind.ordinal(), 0, 0, 0, 0, ReactorBlackbox.FLAG_MELTED), t);
    }

    /**
     * Reduces findings to their codes so a test can check only the order of causes.
     */
    private static List<String> codes(List<Finding> findings) {
        return findings.stream().map(Finding::code).toList();
    }

    @Test
    void lostChambersBlastsInTheWindowASuddenSpikeAndARunawayAreCitedInOrder() {
        // Columns fall from 9 to 7 to 4, and dropped parts total 2 + 3 = 5. Two neighbours are
        // unloaded at tick 120, and the hull jumps from 3000 to 10 000 in the last cycle.
        List<Sample> samples = List.of(s(100, 0, 1000, 9, 0, 0), s(120, 1000, 2000, 7, 2, 2),
                s(140, 2000, 3000, 7, 0, 0), s(160, 3000, 10_000, 4, 0, 3));
        // The window opens 20 ticks before the first sample: a blast at 79 is out, one at 80 is in.
        List<Finding> found = ReactorAccidentAnalyzer.analyze(samples, List.of(), 160, false,
                List.of(new Blast(5, 5, 5, 79), new Blast(1, 2, 3, 80), new Blast(7, 7, 7, 150)));
        // chunk_boundary carries the 2 unloaded neighbours and the column drop from 9 to 4.
        // chamber_lost carries the same drop and the 5 dropped parts. Of the three blasts, only
        // the one at 80 appears.
        assertEquals(List.of(new Finding("chunk_boundary", 2, 9, 4), new Finding("chamber_lost", 9, 4, 5),
                new Finding("grid_blast", 4, 1, 2, 3), new Finding("sudden", 30, 100),
                new Finding("heat_runaway", 500, 0, 4)), found);
    }

    @Test
    void meltsComeBeforeAShortRunawayAndAfterALongOne_reflectorsAreNotMelts() {
        // The reflector melt at 110 is listed but must not be counted. The remaining three are
        // vent, fuel and vent.
        List<Melt> melts = List.of(melt(ReactorCycle.Kind.VENT, 130), melt(ReactorCycle.Kind.REFLECTOR, 110),
                melt(ReactorCycle.Kind.FUEL, 140), melt(ReactorCycle.Kind.VENT, 150));
        List<Sample> three = List.of(s(120, 0, 100, 3, 0, 0), s(140, 100, 200, 3, 0, 0), s(160, 200, 300, 3, 0, 0));
        List<Finding> shortRun = ReactorAccidentAnalyzer.analyze(three, melts, 160, false, List.of());
        assertEquals(List.of("component_melted", "heat_runaway"), codes(shortRun));
        // The count of 3 leaves out the reflector. Kinds are listed by name with per-kind counts.
        assertEquals(new Finding("component_melted", 3, "fuel:1,vent:2", 2), shortRun.get(0));
        // Heat counted as removed: 500 in, less the hull's rise of 100, is 400 a cycle.
        assertEquals(new Finding("heat_runaway", 500, 400, 3), shortRun.get(1));

        // Same melts and the same per-cycle heat as the three-sample run, but over five samples.
        // Only the length of the runaway differs, and that flips the order of the two findings.
        List<Sample> five = List.of(s(80, 0, 100, 3, 0, 0), s(100, 100, 200, 3, 0, 0), s(120, 200, 300, 3, 0, 0),
                s(140, 300, 400, 3, 0, 0), s(160, 400, 500, 3, 0, 0));
        assertEquals(List.of("heat_runaway", "component_melted"), codes(ReactorAccidentAnalyzer.analyze(five, melts, 160, false, List.of())));
    }

    @Test
    void anEmptyRecordIsUnknownOrARemoval_aFullHotTankOutranksAnEmptyColdOne() {
        // With no samples, the fourth argument alone decides between "unknown" and "removed".
        assertEquals(List.of(new Finding("unknown")), ReactorAccidentAnalyzer.analyze(List.of(), List.of(), 0, false, List.of()));
        assertEquals(List.of(new Finding("removed", 0)), ReactorAccidentAnalyzer.analyze(List.of(), List.of(), 0, true, List.of()));
        Sample hotFull = new Sample(100, 500, 500, 10_000, 0, 40, 0, 0, 1, 3, 0, true,
                true, 0, 8000, 8000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Only the coolant finding is expected for this sample, carrying both of its 8000 values.
        assertEquals(List.of(new Finding("coolant_hot_full", 8000, 8000)),
                ReactorAccidentAnalyzer.analyze(List.of(hotFull), List.of(), 100, false, List.of()));
    }
}
