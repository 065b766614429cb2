/*
 * Holds a process-wide on/off switch for automation pacing and maps a count of consecutive idle
 * runs to a stepped delay.
 */
package com.beldaria.singularity_iteration.core.runtime.processing;

public final class AutomationPacing {
    private AutomationPacing() {}

    private static volatile boolean enabled = true;

    public static boolean enabled() { return enabled; }
    public static void setEnabled(boolean value) { enabled = value; }

    // Delay grows with consecutive idle runs, capped at 20.
    public static int idleDelay(int idleRuns) {
        // Zero, negative and single idle runs all get the base delay of 4.
        if (idleRuns <= 1) return 4;
        // The delay doubles per further idle run (2 gives 8, 3 gives 16), and any count of 4 or
        // more stays at 20.
        return idleRuns == 2 ? 8 : idleRuns == 3 ? 16 : 20;
    }
}
