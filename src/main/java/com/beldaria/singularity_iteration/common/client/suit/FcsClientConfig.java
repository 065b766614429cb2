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
        BUILDER.push("weapons");
    }

    private static final ModConfigSpec.BooleanValue MUZZLE_FLASH = BUILDER
            .comment("A flare at the muzzle of an energy weapon when it fires")
            .define("muzzleFlash", true);

    private static final ModConfigSpec.DoubleValue FLASH_SCALE = BUILDER
            .comment("Brightness of the muzzle flare")
            .defineInRange("flashScale", 1.0, 0.0, 2.0);

    private static final ModConfigSpec.DoubleValue RECOIL_CAMERA = BUILDER
            .comment("How hard the camera kicks when your own energy weapon fires (0 for none)")
            .defineInRange("recoilCamera", 1.0, 0.0, 2.0);

    private static final ModConfigSpec.BooleanValue BEAM_TRACERS = BUILDER
            .comment("Tracers drawn behind energy bolts")
            .define("beamTracers", true);

    static {
        BUILDER.pop();
        BUILDER.push("suit");
    }

    private static final ModConfigSpec.BooleanValue HAND_ARMOR_FIRST_PERSON = BUILDER
            .comment("Draw the suit's hand pieces over your first-person arm")
            .define("handArmorFirstPerson", true);

    static {
        BUILDER.pop();
        BUILDER.push("squad");
    }

    private static final ModConfigSpec.BooleanValue ORDER_MARKERS = BUILDER
            .comment("Markers in the world at your wingmen's order points")
            .define("orderMarkers", true);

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

    public static boolean muzzleFlash() {
        return SPEC.isLoaded() ? MUZZLE_FLASH.get() : true;
    }

    public static float flashScale() {
        return SPEC.isLoaded() ? FLASH_SCALE.get().floatValue() : 1.0F;
    }

    public static float recoilCamera() {
        return SPEC.isLoaded() ? RECOIL_CAMERA.get().floatValue() : 1.0F;
    }

    public static boolean beamTracers() {
        return SPEC.isLoaded() ? BEAM_TRACERS.get() : true;
    }

    public static boolean handArmorFirstPerson() {
        return SPEC.isLoaded() ? HAND_ARMOR_FIRST_PERSON.get() : true;
    }

    public static boolean orderMarkers() {
        return SPEC.isLoaded() ? ORDER_MARKERS.get() : true;
    }
}
