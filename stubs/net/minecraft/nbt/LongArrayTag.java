// Stand-in for Minecraft's LongArrayTag: an array of longs.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] values;

    /**
     * Clones on the way in and on the way out; Minecraft's LongArrayTag shares the caller's array
     * both ways.
     */
    public LongArrayTag(long[] values) { this.values = values.clone(); }

    public long[] getAsLongArray() { return values.clone(); }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(values); }
    @Override public String getAsString() { return Arrays.toString(values); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return getAsString(); }
}
