/*
 * Checks SyncHash, which folds values one at a time in the Java hashCode manner. The asserts fit
 * add(h, v) = 31 × h + hash(v), with START acting as 1, so the order of the values changes the
 * result. Booleans hash to 1231 for true, and a long folds its high half in by XOR (1L << 32 gives
 * 1). Null gives 0, objects use hashCode(), and a float uses its IEEE bit pattern.
 */
package com.beldaria.singularity_iteration.common.suit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SyncHashTest {

    @Test
    void foldsFieldsInOrder() {
        assertEquals(36, SyncHash.add(SyncHash.START, 5));
        assertEquals(31 * 1262 + 2, SyncHash.add(SyncHash.add(SyncHash.START, true), 2), "1262 = 31 + 1231");
        assertNotEquals(SyncHash.add(SyncHash.add(SyncHash.START, true), 2),
                SyncHash.add(SyncHash.add(SyncHash.START, 2), true));
        assertEquals(32, SyncHash.add(SyncHash.START, 1L << 32), "long folds its high half in");
        assertEquals(31, SyncHash.add(SyncHash.START, (Object) null));
        assertEquals(31 + "x".hashCode(), SyncHash.add(SyncHash.START, (Object) "x"));
        assertEquals(31 + 0x3F800000, SyncHash.add(SyncHash.START, 1.0F));
    }
}
