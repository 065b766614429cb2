/*
 * Stores a reactor component's counter and its ceiling as a record, with both a named-field codec
 * and a var-int stream codec. The helpers work out headroom and depletion from the two numbers,
 * and withStoredValue returns a new, clamped copy.
 */
package com.beldaria.singularity_iteration.common.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * What a reactor component holds: heat for vents, switches and condensators, pulses taken for a
 * reflector, counted up to {@code maxValue}.
 */
public record ReactorComponentData(int storedValue, int maxValue) {
    public static final Codec<ReactorComponentData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("stored").forGetter(ReactorComponentData::storedValue),
            Codec.INT.fieldOf("max").forGetter(ReactorComponentData::maxValue)
    ).apply(i, ReactorComponentData::new));

    public static final StreamCodec<ByteBuf, ReactorComponentData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ReactorComponentData::storedValue,
            ByteBufCodecs.VAR_INT, ReactorComponentData::maxValue,
            ReactorComponentData::new);

    /**
     * Floors at 0, so an over-full value reads as no room left: stored 120 of max 100 gives 0, not
     * -20.
     */
    public int getRemaining() {
        return Math.max(0, maxValue - storedValue);
    }

    public boolean isDepleted() {
        return storedValue >= maxValue;
    }

    /**
     * Clamps into 0..maxValue, so a write at or past the ceiling stores maxValue and isDepleted
     * then reads true.
     */
    public ReactorComponentData withStoredValue(int stored) {
        return new ReactorComponentData(Math.max(0, Math.min(maxValue, stored)), maxValue);
    }
}
