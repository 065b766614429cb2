// Stand-in for Minecraft's NbtOps: DynamicOps over the NBT tags (compound for maps, list, string, numeric; booleans as bytes).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag createInt(int value) { return new NumericTag(Tag.TAG_INT, value); }
    @Override public Tag createLong(long value) { return new NumericTag(Tag.TAG_LONG, value); }
    @Override public Tag createFloat(float value) { return new NumericTag(Tag.TAG_FLOAT, value); }
    @Override public Tag createBoolean(boolean value) { return new NumericTag(Tag.TAG_BYTE, (byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> values) {
        // Always builds a ListTag; Minecraft's NbtOps packs a stream of only ints, only longs or
        // only bytes into the matching array tag.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only a ListTag streams here; Minecraft's NbtOps also streams int, long and byte array
        // tags.
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : c.getAllKeys()) out.put(key, c.get(key));
        return DataResult.success(out);
    }

    @Override public String toString() { return "NBT"; }
}
