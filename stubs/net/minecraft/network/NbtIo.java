// Stand-in for Minecraft's NbtIo network form: a compound written as NBT's binary tag format into a buffer.
package net.minecraft.network;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

final class NbtIo {
    private NbtIo() {}

    /**
     * Only the compound's body is written here. The game's network form writes the root tag's type
     * byte first, so these bytes differ from the game's.
     */
    static void write(CompoundTag tag, ByteBuf buf) {
        try {
            DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(buf));
            writeBody(tag, out);
            out.flush();
        } catch (IOException e) {
            throw new EncoderException(e);
        }
    }

    static CompoundTag read(ByteBuf buf) {
        try {
            // No leading type byte is expected and there is no byte quota, whereas the game caps
            // the size of network NBT it reads.
            return (CompoundTag) readBody(Tag.TAG_COMPOUND, new DataInputStream(new ByteBufInputStream(buf)), 0);
        } catch (IOException | ClassCastException e) {
            throw new DecoderException(e);
        }
    }

    private static void writeBody(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case CompoundTag c -> {
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writeBody(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case ListTag l -> {
                out.writeByte(l.isEmpty() ? Tag.TAG_END : l.get(0).getId());
                out.writeInt(l.size());
                for (Tag t : l) writeBody(t, out);
            }
            case StringTag s -> out.writeUTF(s.value());
            case NumericTag n -> {
                Number v = n.getAsNumber();
                switch (n.getId()) {
                    case Tag.TAG_BYTE -> out.writeByte(v.byteValue());
                    case Tag.TAG_SHORT -> out.writeShort(v.shortValue());
                    case Tag.TAG_INT -> out.writeInt(v.intValue());
                    case Tag.TAG_LONG -> out.writeLong(v.longValue());
                    case Tag.TAG_FLOAT -> out.writeFloat(v.floatValue());
                    default -> out.writeDouble(v.doubleValue());
                }
            }
            // Byte, int and long arrays fail here with an IOException, whereas the game writes
            // them.
            default -> throw new IOException("unsupported tag " + tag.getId());
        }
    }

    private static Tag readBody(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT too deep");
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    c.put(key, readBody(t, in, depth + 1));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                byte t = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readBody(t, in, depth + 1));
                return l;
            }
            case Tag.TAG_STRING -> { return StringTag.valueOf(in.readUTF()); }
            default -> {
                CompoundTag holder = new CompoundTag();
                switch (type) {
                    case Tag.TAG_BYTE -> holder.putByte("v", in.readByte());
                    case Tag.TAG_SHORT -> holder.putShort("v", in.readShort());
                    case Tag.TAG_INT -> holder.putInt("v", in.readInt());
                    case Tag.TAG_LONG -> holder.putLong("v", in.readLong());
                    case Tag.TAG_FLOAT -> holder.putFloat("v", in.readFloat());
                    case Tag.TAG_DOUBLE -> holder.putDouble("v", in.readDouble());
                    default -> throw new IOException("unsupported tag " + type);
                }
                return holder.get("v");
            }
        }
    }
}
