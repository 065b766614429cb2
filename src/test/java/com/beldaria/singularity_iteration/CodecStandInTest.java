/*
 * Checks that DataFixerUpper codecs and a Minecraft stream codec carry a small record through
 * JSON, NBT and a byte buffer and back unchanged. The JSON test also covers how optional fields
 * with defaults are filled on reading and left out on writing. A further test expects errors, not
 * exceptions, for a missing field or a level outside its range, on both parse and encode. Every
 * test starts from the immutable SAMPLE or its own literals, so the tests share no mutable state.
 */
package com.beldaria.singularity_iteration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

class CodecStandInTest {
    record Sample(String name, int level, float power, boolean on, Optional<String> label, List<Integer> slots) {
        /**
         * Name, level and slots are required. Level is held to 0 through 31 inclusive, checked on
         * both parse and encode. An absent power reads as 1, an absent on as false and an absent
         * label as Optional.empty().
         */
        static final Codec<Sample> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Sample::name),
                Codec.intRange(0, 31).fieldOf("level").forGetter(Sample::level),
                Codec.FLOAT.optionalFieldOf("power", 1F).forGetter(Sample::power),
                Codec.BOOL.optionalFieldOf("on", false).forGetter(Sample::on),
                Codec.STRING.optionalFieldOf("label").forGetter(Sample::label),
                Codec.INT.listOf().fieldOf("slots").forGetter(Sample::slots)
        ).apply(i, Sample::new));
    }

    record Packet(int id, String text) {
        /**
         * Writes the id as a VarInt and then the text as a UTF-8 string with a VarInt byte-length
         * prefix; decoding reads the same two fields in the same order into Packet::new.
         */
        static final StreamCodec<FriendlyByteBuf, Packet> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Packet::id,
                ByteBufCodecs.STRING_UTF8, Packet::text,
                Packet::new);
    }

    /**
     * Every optional field differs from its default, so an encode writes all six fields and the
     * round trips test each one.
     */
    private static final Sample SAMPLE = new Sample("wheat", 7, 2.5F, true, Optional.of("crop"), List.of(1, 2, 3));

    @Test
    void aRecordRoundTripsThroughJson() {
        JsonElement json = Sample.CODEC.encodeStart(JsonOps.INSTANCE, SAMPLE).getOrThrow();
        JsonObject object = json.getAsJsonObject();
        assertEquals("wheat", object.get("name").getAsString());
        assertEquals(7, object.get("level").getAsInt());
        assertEquals(3, object.getAsJsonArray("slots").size());
        // Record equality compares components by value, including the Optional and the List, so a
        // parsed copy equals SAMPLE.
        assertEquals(SAMPLE, Sample.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());

        // Defaults fill absent optional fields, and values equal to a default are not written.
        Sample plain = Sample.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"name\":\"oak\",\"level\":0,\"slots\":[]}")).getOrThrow();
        assertEquals(new Sample("oak", 0, 1F, false, Optional.empty(), List.of()), plain);
        JsonObject written = Sample.CODEC.encodeStart(JsonOps.INSTANCE, plain).getOrThrow().getAsJsonObject();
        assertFalse(written.has("power") || written.has("on") || written.has("label"));
    }

    @Test
    void aRecordRoundTripsThroughNbt() {
        Tag tag = Sample.CODEC.encodeStart(NbtOps.INSTANCE, SAMPLE).getOrThrow();
        CompoundTag compound = assertInstanceOf(CompoundTag.class, tag);
        assertEquals("wheat", compound.getString("name"));
        // NbtOps keeps the int and float types of the fields rather than widening them; the
        // boolean is stored as a byte, which getBoolean reads back as true.
        assertTrue(compound.contains("level", Tag.TAG_INT));
        assertTrue(compound.contains("power", Tag.TAG_FLOAT));
        assertTrue(compound.getBoolean("on"));
        assertEquals(3, assertInstanceOf(ListTag.class, compound.get("slots")).size());
        assertEquals(SAMPLE, Sample.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());
    }

    @Test
    void aMissingFieldOrAnOutOfRangeValueIsAnError() {
        DataResult<Sample> missing = Sample.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"level\":3,\"slots\":[]}"));
        assertTrue(missing.isError());
        // The failed field's name appears in the error message; the result itself carries no
        // value.
        assertTrue(missing.error().orElseThrow().message().contains("name"), missing.toString());
        assertTrue(missing.result().isEmpty());

        CompoundTag tooHigh = new CompoundTag();
        tooHigh.putString("name", "oak");
        // 32 is one past the upper bound 31, so parsing fails and the message quotes the rejected
        // value.
        tooHigh.putInt("level", 32);
        tooHigh.put("slots", new ListTag());
        DataResult<Sample> outOfRange = Sample.CODEC.parse(NbtOps.INSTANCE, tooHigh);
        assertTrue(outOfRange.isError());
        assertTrue(outOfRange.error().orElseThrow().message().contains("32"), outOfRange.toString());

        // The range check also runs on encode: a level of -1 is below 0, so encodeStart returns an
        // error instead of a tree.
        DataResult<JsonElement> badEncode = Sample.CODEC.encodeStart(JsonOps.INSTANCE,
                new Sample("oak", -1, 1F, false, Optional.empty(), List.of()));
        assertTrue(badEncode.isError());
    }

    @Test
    void aCompositeStreamCodecRoundTripsThroughAByteBuf() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        Packet packet = new Packet(300, "Hello, 世界");
        Packet.CODEC.encode(buf, packet);
        // 300 needs two VarInt bytes because it is above 127; the text is 7 ASCII bytes plus two
        // 3-byte characters, 13 in all, so its length prefix is one byte, for 2 + 1 + 13 = 16.
        assertEquals(2 + 1 + "Hello, 世界".getBytes(java.nio.charset.StandardCharsets.UTF_8).length, buf.readableBytes());
        assertEquals(packet, Packet.CODEC.decode(buf));
        // Decoding must consume exactly what encoding wrote, leaving nothing in the buffer.
        assertEquals(0, buf.readableBytes());
    }
}
