package com.beldaria.singularity_iteration.core.runtime;

import java.util.Arrays;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * In-memory performance counters.
 *
 * <ul>
 *   <li>Each kind has its own <b>long[] slot</b>.</li>
 *   <li>Per-tick rates are recomputed every {@link #WINDOW} server ticks.</li>
 * </ul>
 */
public final class PerfCounters {
    private PerfCounters() {}

    public enum Kind {
        /** setChanged calls */
        SET_CHANGED,
        /** Unsaved marks made on the server through {@link TickMarks#saved} */
        SAVE_MARKS,
        /** Sync requests */
        SYNC_REQUESTS,
        /** Sync packets sent */
        SYNC_SENT,
        /** Lamp state checks */
        LAMP_CHECKS,
        /** Neighbour capability lookups through {@link NeighbourCaps} on the server thread */
        CAP_LOOKUPS,
        /** Lookups answered from {@link NeighbourCaps}' cache */
        CAP_CACHED,
        /** Skipped ticks while sleeping */
        SLEEP_SKIPS;
    }

    private static final Kind[] KINDS = Kind.values();
    /** Monotonically increasing total value */
    private static final long[] TOTALS = new long[KINDS.length];
    private static final long[] WINDOW_START = new long[KINDS.length];
    private static final double[] PER_TICK = new double[KINDS.length];
    private static long ticks;
    /** Whether the window has completed at least one recalculation */
    private static boolean windowDone;

    private static boolean installed;

    /** Increment a counter; the first call registers the server listeners. */
    public static void add(Kind kind) {
        // Counting is not synchronized; concurrent increments can be lost, which only skews the
        // figures.
        TOTALS[kind.ordinal()]++;
        if (!installed) install();
    }

    public static long total(Kind kind) {
        return TOTALS[kind.ordinal()];
    }

    /**
     * Average occurrences per server tick over the most recent window.
     * Return {@code -1} before the first window recalculation.
     */
    public static double perTick(Kind kind) {
        // The rate covers the last completed window only, for example 250 more marks over 100
        // ticks gives 2.5.
        return windowDone ? PER_TICK[kind.ordinal()] : -1D;
    }

    /** Length of the rate window in server ticks. */
    public static final int WINDOW = 100;

    private static void tick(ServerTickEvent.Post event) {
        // Ticks are counted only from the first add, so the first window can start partway into a
        // server run.
        if (++ticks % WINDOW != 0) return;
        for (int i = 0; i < KINDS.length; i++) {
            // Divides by the fixed window length, not by elapsed time.
            PER_TICK[i] = (TOTALS[i] - WINDOW_START[i]) / (double) WINDOW;
            WINDOW_START[i] = TOTALS[i];
        }
        windowDone = true;
    }

    /**
     * Synchronized with a second check so that two threads reaching add together register the
     * listeners only once.
     */
    private static synchronized void install() {
        if (installed) return;
        installed = true;
        // Recomputes the rates after server ticks.
        NeoForge.EVENT_BUS.addListener(PerfCounters::tick);
        // After the server stops the window restarts from the current totals; totals keep accumulating.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            // The fill is overwritten by the copy that follows; starting the window from the
            // totals keeps the next rate from counting earlier runs.
            java.util.Arrays.fill(WINDOW_START, 0L);
            System.arraycopy(TOTALS, 0, WINDOW_START, 0, TOTALS.length);
            java.util.Arrays.fill(PER_TICK, 0D);
            // Hides the stale rate until a full window has passed on the next server.
            windowDone = false;
            ticks = 0L;
        });
    }
}
