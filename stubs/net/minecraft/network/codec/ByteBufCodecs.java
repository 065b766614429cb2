// Stand-in for Minecraft's ByteBufCodecs: the stream codecs for plain values the mod uses (int, var-int, UTF-8 string, compound tag) and lists of them.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);

    /** A list of the element codec's values: the count as a var-int, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, java.util.List<V>> list() {
        return element -> StreamCodec.of((buffer, list) -> {
            VarInt.write(buffer, list.size());
            for (V v : list) element.encode(buffer, v);
        }, buffer -> {
            int n = VarInt.read(buffer);
            java.util.List<V> list = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(element.decode(buffer));
            return list;
        });
    }
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            (buf, v) -> new net.minecraft.network.FriendlyByteBuf(buf).writeVarLong(v),
            buf -> new net.minecraft.network.FriendlyByteBuf(buf).readVarLong());

    /** Length-prefixed UTF-8, at most 32767 characters. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> new FriendlyByteBuf(buf).writeUtf(s), buf -> new FriendlyByteBuf(buf).readUtf());

    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buf, tag) -> new FriendlyByteBuf(buf).writeNbt(tag), buf -> new FriendlyByteBuf(buf).readNbt());
}
