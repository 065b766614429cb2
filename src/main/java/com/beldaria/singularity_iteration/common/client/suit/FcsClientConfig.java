package com.beldaria.singularity_iteration.common.client.suit;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The client's own settings for the suit's sound and visuals; read through getters that give the defaults until loaded. */
public final class FcsClientConfig {
    private FcsClientConfig() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.push("jetpack");
    }

    private static final ModConfigSpec.BooleanValue JETPACK_CUES = BUILDER
            .comment("Ignite and shutdown cues when a jetpack starts and stops")
            .define("cues", true);

    private static final ModConfigSpec.DoubleValue JETPACK_VOLUME = BUILDER
            .comment("Volume of the jetpack sounds")
            .defineInRange("volume", 1.0, 0.0, 1.0);

    static {
        BUILDER.pop();
    }

    public static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean jetpackCues() {
        return SPEC.isLoaded() ? JETPACK_CUES.get() : true;
    }

    public static float jetpackVolume() {
        return SPEC.isLoaded() ? JETPACK_VOLUME.get().floatValue() : 1.0F;
    }
}
