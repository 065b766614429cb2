package com.beldaria.singularity_iteration.common.builder;

/**
 * Litematica bit math (no registry access).
 */
public final class LitematicBits {

    private LitematicBits() {}

    /** max(2, bits needed to index the palette). */
    public static int bitsFor(int size) {
        // For example, a palette of 5 needs 3 bits, since indices reach 4; the floor of 2 holds
        // even for palettes of size 1 or 2.
        return Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(1, size - 1)));
    }

    /** Tightly packed entries; an entry may span two longs. */
    public static int get(long[] data, int bits, long index) {
        long mask = (1L << bits) - 1L;
        long start = index * bits;
        int word = (int) (start >> 6);
        // end is the word holding the entry's last bit; if it differs from word, the entry spans
        // two longs.
        int end = (int) ((index + 1L) * bits - 1L >> 6);
        int off = (int) (start & 63L);
        long v = word == end
                ? data[word] >>> off & mask
                : (data[word] >>> off | data[end] << 64 - off) & mask;
        return (int) v;
    }

    /** volume * bits fits in the packed array. */
    public static boolean fits(long[] data, int bits, long volume) {
        // Callers must pass this check before get, or get can index past the array.
        return volume * bits <= (long) data.length * 64L;
    }
}
