/*
 * Checks that FuelAdmission.accepted admits a whole batch or nothing: the product of the last two
 * arguments is added to the first only when no int overflow occurs and no input is out of range.
 */
package com.beldaria.singularity_iteration.core.runtime.energy.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FuelAdmissionTest {

    @Test
    void acceptsAllOrNothing() {
        assertEquals(0, FuelAdmission.accepted(Integer.MAX_VALUE - 5, 3, 2));
        // MAX_VALUE - 6 + 3 * 2 lands exactly on MAX_VALUE, so that boundary is accepted.
        assertEquals(6, FuelAdmission.accepted(Integer.MAX_VALUE - 6, 3, 2));
        assertEquals(0, FuelAdmission.accepted(0, 1 << 30, 5), "5 * 2^30 overflows int");
        assertEquals(2147418112, FuelAdmission.accepted(0, 65536, 32767));
        assertEquals(0, FuelAdmission.accepted(-1, 3, 2));
        assertEquals(0, FuelAdmission.accepted(0, 0, 2));
        assertEquals(0, FuelAdmission.accepted(0, 3, -2));
    }
}
