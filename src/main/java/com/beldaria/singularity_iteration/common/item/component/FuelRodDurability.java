/*
 * Holds a fuel rod's remaining cycles and its starting count as a record, with a named-field codec
 * for saved data and a var-int stream codec for sending it over the network. Changes go through
 * withRemaining, which returns a new, clamped copy.
 */
package com.beldaria.singularity_iteration.common.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The reactor cycles of fuel a rod has left, of the {@code maxUses} it started with.
 */
public record FuelRodDurability(int remaining, int maxUses) {
    /**
     * The saved form uses the keys "remaining" and "max", so stored data names the second field
     * "max", not "maxUses".
     */
    public static final Codec<FuelRodDurability> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("remaining").forGetter(FuelRodDurability::remaining),
            Codec.INT.fieldOf("max").forGetter(FuelRodDurability::maxUses)
    ).apply(i, FuelRodDurability::new));

    public static final StreamCodec<ByteBuf, FuelRodDurability> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FuelRodDurability::remaining,
            ByteBufCodecs.VAR_INT, FuelRodDurability::maxUses,
            FuelRodDurability::new);

    /**
     * Clamps into 0..maxUses: with maxUses 100, withRemaining(-3) gives 0 and withRemaining(250)
     * gives 100.
     */
    public FuelRodDurability withRemaining(int left) {
        return new FuelRodDurability(Math.max(0, Math.min(maxUses, left)), maxUses);
    }
}
