// Stand-in for Minecraft's NbtIo: reads a gzip'd NBT file (big-endian, named root compound) within a quota.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(data, Tag.TAG_COMPOUND, accounter, 0);
    }

    /** One payload of the type; byte arrays are read and dropped (no stand-in tag keeps them). */
    private static Tag read(DataInputStream in, byte type, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deep");
        acc.accountBytes(8);
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            // Minecraft's NbtIo returns a ByteArrayTag here; the null makes the list and compound
            // cases below leave the entry out.
            case Tag.TAG_BYTE_ARRAY: {
                int n = length(in, acc, 1);
                in.readFully(new byte[n]);
                return null;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] v = new int[length(in, acc, 4)];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new IntArrayTag(v);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] v = new long[length(in, acc, 8)];
                for (int i = 0; i < v.length; i++) v[i] = in.readLong();
                return new LongArrayTag(v);
            }
            case Tag.TAG_LIST: {
                byte element = in.readByte();
                int n = length(in, acc, 4);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    Tag t = read(in, element, acc, depth + 1);
                    if (t != null) list.add(t);
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    Tag value = read(in, t, acc, depth + 1);
                    if (value != null) tag.put(key, value);
                }
                return tag;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInputStream in, NbtAccounter acc, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length");
        acc.accountBytes((long) n * elementBytes);
        return n;
    }
}
