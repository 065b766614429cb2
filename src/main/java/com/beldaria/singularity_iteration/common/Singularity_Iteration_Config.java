package com.beldaria.singularity_iteration.common;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config.
 */
public final class Singularity_Iteration_Config {
    private Singularity_Iteration_Config() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.push("futures");
    }

    /** Lowest futures price, as a multiple of the commodity's base price. */
    public static final ModConfigSpec.DoubleValue FUTURE_MIN_PRICE_MULTIPLIER = BUILDER
            .comment("Lowest futures price as a multiple of the base price")
            .defineInRange("minPriceMultiplier", 0.2, 0.01, 1.0);

    /** Highest futures price, as a multiple of the commodity's base price. */
    public static final ModConfigSpec.DoubleValue FUTURE_MAX_PRICE_MULTIPLIER = BUILDER
            .comment("Highest futures price as a multiple of the base price")
            .defineInRange("maxPriceMultiplier", 5.0, 1.0, 100.0);

    static {
        BUILDER.pop();
    }

    public static final ModConfigSpec SPEC = BUILDER.build();
}
