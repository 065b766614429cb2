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
        BUILDER.push("hud");
    }

    private static final ModConfigSpec.BooleanValue HUD_ENABLED = BUILDER
            .comment("Draw the suit's HUD at all")
            .define("enabled", true);

    private static final ModConfigSpec.BooleanValue NANO_HUD = BUILDER
            .comment("The nano suit's reserve, heat and skill readout")
            .define("nanoHud", true);

    private static final ModConfigSpec.BooleanValue QUANTUM_HUD = BUILDER
            .comment("The quantum suit's coherence, bandwidth and link readout")
            .define("quantumHud", true);

    private static final ModConfigSpec.BooleanValue DECOHERENCE_GLITCH = BUILDER
            .comment("Glitch bands over the screen while the quantum core is decoherent")
            .define("decoherenceGlitch", true);

    static {
        BUILDER.pop();
        BUILDER.push("nano");
    }

    private static final ModConfigSpec.BooleanValue NANO_REFRACTION = BUILDER
            .comment("Camouflaged bodies and heat haze bend the scene behind them (off: hologram grid only)")
            .define("refraction", true);

    private static final ModConfigSpec.DoubleValue NANO_FX = BUILDER
            .comment("Strength of the nano suit's ability effects and screen cues (0 for none)")
            .defineInRange("nanoFx", 1.0, 0.0, 2.0);

    private static final ModConfigSpec.DoubleValue QUANTUM_FX = BUILDER
            .comment("Strength of the quantum suit's ability effects and screen cues (0 for none)")
            .defineInRange("quantumFx", 1.0, 0.0, 2.0);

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

    public static boolean hudEnabled() {
        return SPEC.isLoaded() ? HUD_ENABLED.get() : true;
    }

    public static boolean nanoHud() {
        return SPEC.isLoaded() ? NANO_HUD.get() : true;
    }

    public static boolean quantumHud() {
        return SPEC.isLoaded() ? QUANTUM_HUD.get() : true;
    }

    public static boolean decoherenceGlitch() {
        return SPEC.isLoaded() ? DECOHERENCE_GLITCH.get() : true;
    }

    public static boolean nanoRefraction() {
        return SPEC.isLoaded() ? NANO_REFRACTION.get() : true;
    }

    public static float nanoFx() {
        return SPEC.isLoaded() ? NANO_FX.get().floatValue() : 1.0F;
    }

    public static float quantumFx() {
        return SPEC.isLoaded() ? QUANTUM_FX.get().floatValue() : 1.0F;
    }
}
