/*
 * Checks the helpers that pack fixed-width entries into a long array. bitsFor picks an entry width
 * with a floor of 2. get reads entry i starting at bit i*bits, low bits first, and an entry may
 * run from one word into the next. fits tests whether count*bits bits fit in the array's 64-bit
 * words. The random round trip builds arrays with that same layout by hand, one bit at a time, and
 * checks get against it for every width from 2 to 13.
 */
package com.beldaria.singularity_iteration.common.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class LitematicBitsTest {

    @Test
    void bitsForHasFloorOfTwo() {
        // The argument acts as a number of distinct values, and the width is the bits needed to
        // index them: 4 values fit in 2 bits, 5 need 3, 9 need 4, 17 need 5. Zero and one still
        // get the floor of 2.
        assertEquals(2, LitematicBits.bitsFor(0));
        assertEquals(2, LitematicBits.bitsFor(1));
        assertEquals(2, LitematicBits.bitsFor(4));
        assertEquals(3, LitematicBits.bitsFor(5));
        assertEquals(3, LitematicBits.bitsFor(8));
        assertEquals(4, LitematicBits.bitsFor(9));
        assertEquals(5, LitematicBits.bitsFor(17));
    }

    @Test
    void getReadsTightlyPackedEntriesIncludingSpans() {
        // bits 60..63 of word 0 are 1,1,0,1 and bit 0 of word 1 is 1: entry 12 of 5 bits is 0b11011.
        assertEquals(27, LitematicBits.get(new long[] {0b1011L << 60, 1L}, 5, 12));
        // Entry 15 of 4 bits ends exactly at bit 63 and must not touch a second word.
        assertEquals(10, LitematicBits.get(new long[] {0xAL << 60}, 4, 15));

        // A fixed seed makes any failing width and index reproducible.
        Random r = new Random(1);
        for (int bits = 2; bits <= 13; bits++) {
            int count = 200;
            int[] values = new int[count];
            // Words needed round the bit total up: at 13 bits, 200 entries take 2600 bits, so
            // (2600+63)/64 = 41 words (2624 bits).
            long[] data = new long[(count * bits + 63) / 64];
            for (int i = 0; i < count; i++) {
                values[i] = r.nextInt(1 << bits);
                for (int b = 0; b < bits; b++) {
                    // pos is the absolute bit: pos>>6 picks the word and pos&63 the bit inside it.
                    // Entry i of 5 bits starts at bit 5i, so entry 12 starts at 60 and spills into
                    // word 1.
                    long pos = (long) i * bits + b;
                    data[(int) (pos >> 6)] |= (long) (values[i] >> b & 1) << (pos & 63);
                }
            }
            for (int i = 0; i < count; i++) {
                assertEquals(values[i], LitematicBits.get(data, bits, i), "bits " + bits + " index " + i);
            }
        }
    }

    @Test
    void fitsComparesBitVolumeToArray() {
        // One word holds 64 bits, so 16 entries of 4 bits fit but 17 (68 bits) do not. Three words
        // hold 192 bits: 38*5 = 190 fits, 39*5 = 195 does not.
        assertTrue(LitematicBits.fits(new long[1], 4, 16));
        assertFalse(LitematicBits.fits(new long[1], 4, 17));
        assertTrue(LitematicBits.fits(new long[3], 5, 38));
        assertFalse(LitematicBits.fits(new long[3], 5, 39));
    }
}
