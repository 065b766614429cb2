// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * It accepts mixed tag types, while Minecraft's list refuses a tag of another type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : this) out.add(t.copy());
        return out;
    }

    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int getInt(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsNumber().intValue() : 0; }
    public ListTag getList(int i) { return i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { return i < size() && get(i) instanceof StringTag s ? s.value() : ""; }
    @Override public String getAsString() { return toString(); }
    /** The type of the elements; TAG_END while empty. */
    public byte getElementType() { return isEmpty() ? TAG_END : get(0).getId(); }
}
