package com.beldaria.singularity_iteration.common.reactor;

import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

/**
 * Headless view of {@link ReactorCycle}. It reports means over the last cycles of a finite interval
 * rather than a single cycle's values.
 */
public final class ReactorSimulation {
    public static final int CYCLES = 100;
    /** Fuel given to each fuel part at the start of a run. */
    static final int FUEL = 20_000;

    private ReactorSimulation() {}

    public record Report(double euPerTick, long heatPerCycle, long ventPerCycle, double hullTrend,
                         long hullHeat, long maxHull, long peakHull,
                         int melted, int meltdownCycle, int cycles) {
        /** Stable means no meltdown, no heat-storing part lost and a hull heat that is not rising. */
        public boolean stable() { return meltdownCycle < 0 && melted == 0 && hullTrend <= 0; }

        /** Fraction of hull capacity left unused at peak heat; zero when there is no capacity. */
        public double margin() {
            // Peak above capacity clamps to zero, so the margin stays in the range 0 to 1.
            return maxHull <= 0 ? 0 : Math.max(0, 1 - (double) peakHull / maxHull);
        }

        /** Seconds to ruin at the measured mean trend, or -1 when the hull is flat/cooling. */
        public int secondsToMeltdown() {
            // An actual meltdown reports its cycle number as the time, since each cycle here
            // counts as one second.
            if (meltdownCycle >= 0) return meltdownCycle;
            if (hullTrend <= 0) return -1;
            // Cycles already run plus the cycles left at the mean trend, for example 20 +
            // ceil(1000 / 30) = 54; the result is clamped so a tiny trend cannot overflow an int.
            return (int) Math.min(Integer.MAX_VALUE, cycles + Math.ceil((maxHull - hullHeat) / hullTrend));
        }
    }

    public static Report run(ReactorCycle.Profile[] profiles, int columns) {
        if (profiles.length != 54 || columns < 3 || columns > 9)
            throw new IllegalArgumentException("Invalid design");
        ReactorCycle.Part[] parts = new ReactorCycle.Part[54];
        for (int i = 0; i < 54; i++) {
            ReactorCycle.Profile profile = profiles[i];
            // Cells in columns at or beyond the design width are ignored even when a profile is
            // given, so the grid always keeps a row stride of 9.
            if (profile == null || i % 9 >= columns) continue;
            parts[i] = new ReactorCycle.Part(profile, 0,
                    profile.kind() == ReactorCycle.Kind.FUEL ? FUEL : 0);
        }

        long heat = 0, peak = 0, maxHull = 10_000;
        double eu = 0;
        int melted = 0, meltdown = -1, cycles = 0;
        // Index 0 stays zero as the starting hull heat, and cycle n is stored at index n, so the
        // trend window can reach back to the start.
        long[] history = new long[CYCLES + 1];
        long[] made = new long[CYCLES + 1];
        long[] vented = new long[CYCLES + 1];
        for (int c = 0; c < CYCLES; ++c) {
            ReactorCycle.Result r = ReactorCycle.step(parts, columns, heat, true);
            ReactorCycle.Part[] next = r.parts();
            for (int i = 0; i < 54; i++)
                if (parts[i] != null && next[i] == null && parts[i].profile().storesHeat()) melted++;
            parts = next;
            heat = r.hullHeat();
            maxHull = r.maxHullHeat();
            peak = Math.max(peak, heat);
            eu += r.euPerTick();
            cycles = c + 1;
            history[cycles] = heat;
            made[cycles] = r.generatedHeat();
            vented[cycles] = r.emittedHeat();
            if (heat >= maxHull) {
                meltdown = cycles;
                break;
            }
        }

        int window = Math.min(10, cycles);
        double trend = 0, heatMean = 0, ventMean = 0;
        if (window > 0) {
            // Slope over at most the last 10 cycles, for example heat going from 400 to 600 over
            // 10 cycles gives 20 per cycle.
            trend = (double) (history[cycles] - history[cycles - window]) / window;
            for (int c = cycles - window + 1; c <= cycles; c++) {
                heatMean += made[c];
                ventMean += vented[c];
            }
            heatMean /= window;
            ventMean /= window;
        }
        return new Report(cycles == 0 ? 0 : eu / cycles, Math.round(heatMean), Math.round(ventMean), trend,
                heat, maxHull, peak, melted, meltdown, cycles);
    }

    /** Parse 'row1/row2/.../row6' with comma-separated product keys or '_' gaps. */
    public static ReactorCycle.Profile[] parse(String preset, int[] columnsOut) {
        ReactorCycle.Profile[] out = new ReactorCycle.Profile[54];
        String[] rows = preset == null || preset.isBlank() ? new String[0] : preset.trim().split("/");
        int columns = 3;
        for (int r = 0; r < rows.length && r < 6; r++) {
            String[] cells = rows[r].split(",");
            // The first row fixes the width, clamped to 3..9; cells past it in any row are
            // dropped.
            if (r == 0) columns = Math.max(3,
                    Math.min(9, cells.length));
            for (int c = 0; c < cells.length && c < columns; c++) {
                String key = cells[c].trim();
                if (key.isEmpty() || key.equals("_")) continue;
                out[r * 9 + c] = ReactorInventory.profile(key);
            }
        }
        // The width is returned through the caller's array because the return value is already the
        // profile grid.
        if (columnsOut != null && columnsOut.length > 0) columnsOut[0] = columns;
        return out;
    }
}
