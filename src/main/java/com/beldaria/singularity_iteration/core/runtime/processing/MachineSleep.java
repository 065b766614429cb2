/*
 * Keeps a process-wide sleep switch and a running total of skipped ticks, with each skip also
 * recorded in the shared PerfCounters under SLEEP_SKIPS.
 */
package com.beldaria.singularity_iteration.core.runtime.processing;

import com.beldaria.singularity_iteration.core.runtime.PerfCounters;

public final class MachineSleep {
    public static final int QUIET_TICKS = 20;
    public static final int RECHECK_TICKS = 20;

    private MachineSleep() {}

    /**
     * Volatile so that a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean enabled = true;
    /**
     * Counts every skip since class load, and nothing here resets it.
     */
    private static long skippedTicks;

    public static boolean enabled() { return enabled; }
    public static void setEnabled(boolean value) { enabled = value; }
    public static long skippedTicks() { return skippedTicks; }
    /**
     * Bumps the local total and the shared counter together so both report the same skips.
     */
    public static void noteSkipped() {
        skippedTicks++;
        PerfCounters.add(PerfCounters.Kind.SLEEP_SKIPS);
    }
}
