package com.beldaria.singularity_iteration.core.api.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * EU stored in a battery stack (its data component).
 */
public record BatteryEnergy(long energy) {
    /**
     * The field name energy is the saved key; stacks saved under another key would not decode.
     */
    public static final Codec<BatteryEnergy> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("energy").forGetter(BatteryEnergy::energy)
    ).apply(instance, BatteryEnergy::new));
}
