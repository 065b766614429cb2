// Stand-in for Minecraft's IntArrayTag: an array of ints.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] values;

    /**
     * Clones on the way in and on the way out; Minecraft's IntArrayTag shares the caller's array
     * both ways.
     */
    public IntArrayTag(int[] values) { this.values = values.clone(); }

    public int[] getAsIntArray() { return values.clone(); }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public IntArrayTag copy() { return new IntArrayTag(values); }
    @Override public String getAsString() { return Arrays.toString(values); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return getAsString(); }
}
