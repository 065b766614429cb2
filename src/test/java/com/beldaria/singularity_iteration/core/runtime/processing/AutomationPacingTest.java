/*
 * Tabulates the idle delay: 4 for any run count up to 1, doubling for each further run (8, 16) and
 * capped at 20 from the fourth run on.
 */
package com.beldaria.singularity_iteration.core.runtime.processing;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AutomationPacingTest {

    @Test
    void idleDelayDoublesThenCaps() {
        int[] runs = {-3, 0, 1, 2, 3, 4, 1000};
        int[] delays = {4, 4, 4, 8, 16, 20, 20};
        for (int i = 0; i < runs.length; i++) {
            assertEquals(delays[i], AutomationPacing.idleDelay(runs[i]), "runs " + runs[i]);
        }
    }
}
