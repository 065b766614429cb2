/*
 * Defines the suit's client-side options as one NeoForge ModConfigSpec and exposes each option
 * through a static getter. The static blocks and field initializers run in the order they are
 * written, so each push opens a section ("jetpack", "weapons", "suit", "hud", "armory"), the
 * values defined after it land in that section, and the pop that follows closes it. SPEC is built
 * only after the last value is defined. Each getter returns its value once SPEC is loaded and
 * otherwise a literal that repeats that option's default, so a default changed in a define must
 * also be changed in its getter.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The client's own settings for the suit's sound and visuals; read through getters that give the defaults until loaded. */
public final class FcsClientConfig {
    private FcsClientConfig() {}

    /**
     * One builder is shared by every initializer below. Moving a field across a static block moves
     * its value into a different section of the file, and that changes the key the value is stored
     * under.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        // Every push is matched by a pop before the next push. Without that pop the next section
        // would nest inside this one, so "weapons" would end up at "jetpack.weapons".
        BUILDER.push("jetpack");
    }

    private static final ModConfigSpec.BooleanValue JETPACK_CUES = BUILDER
            .comment("Ignite and shutdown cues when a jetpack starts and stops")
            .define("cues", true);

    /**
     * The value is bounded to 0..1 by the spec. The getter converts the stored Double to float.
     */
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

    /**
     * The range runs from 0 up to 2, so at the maximum the camera kick is twice the default of 1.
     */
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

    private static final ModConfigSpec.BooleanValue CORE_ATTACHMENTS = BUILDER
            .comment("Draw the frame cores' attachments on worn suits")
            .define("coreAttachments", true);

    private static final ModConfigSpec.BooleanValue NANO_REFRACTION = BUILDER
            .comment("Refract the scene through camouflaged and phased bodies (off: the hologram grid only)")
            .define("nanoRefraction", true);

    private static final ModConfigSpec.DoubleValue NANO_FX = BUILDER
            .comment("Strength of the nano suit's effects")
            .defineInRange("nanoFx", 1.0, 0.0, 1.0);

    private static final ModConfigSpec.DoubleValue QUANTUM_FX = BUILDER
            .comment("Strength of the quantum suit's effects")
            .defineInRange("quantumFx", 1.0, 0.0, 1.0);

    private static final ModConfigSpec.BooleanValue PHOTON_FX = BUILDER
            .comment("The impact barrier and photon wake")
            .define("photonFx", true);

    private static final ModConfigSpec.BooleanValue SCAN_FX = BUILDER
            .comment("The quantum scan's sweeping wavefront")
            .define("scanFx", true);

    private static final ModConfigSpec.BooleanValue THRUSTER_FX = BUILDER
            .comment("Thruster plumes and jets")
            .define("thrusterFx", true);

    private static final ModConfigSpec.BooleanValue DECOHERENCE_GLITCH = BUILDER
            .comment("Screen glitches while the quantum core is decoherent")
            .define("decoherenceGlitch", true);

    /**
     * Holds only the 24 colour bits, bounded to 0..0xFFFFFF, with no alpha byte. A caller must
     * supply its own alpha.
     */
    private static final ModConfigSpec.IntValue PRIMARY = BUILDER
            .comment("The HUD's primary colour (RGB)")
            .defineInRange("primary", 0x5CEBFF, 0, 0xFFFFFF);

    static {
        BUILDER.pop();
        BUILDER.push("hud");
    }

    private static final ModConfigSpec.BooleanValue HUD_ENABLED = BUILDER
            .comment("Show the suit's HUD at all")
            .define("enabled", true);

    private static final ModConfigSpec.BooleanValue NANO_HUD = BUILDER
            .comment("The nano suit's HUD")
            .define("nanoHud", true);

    private static final ModConfigSpec.BooleanValue QUANTUM_HUD = BUILDER
            .comment("The quantum suit's HUD")
            .define("quantumHud", true);

    private static final ModConfigSpec.BooleanValue SQUAD_HUD = BUILDER
            .comment("The wingman squad panel")
            .define("squadHud", true);

    static {
        BUILDER.pop();
        BUILDER.push("armory");
    }

    private static final ModConfigSpec.BooleanValue ORDER_MARKERS = BUILDER
            .comment("Markers where wingmen were ordered")
            .define("orderMarkers", true);

    private static final ModConfigSpec.BooleanValue WINGMAN_FX = BUILDER
            .comment("Wingmen's flight and weapon effects")
            .define("wingmanFx", true);

    /**
     * Bounded to 17..97 cells per side, with 49 as the default.
     */
    private static final ModConfigSpec.IntValue HOLO_TABLE_CELLS = BUILDER
            .comment("Terrain cells along each side of the holo table")
            .defineInRange("holoTableCells", 49, 17, 97);

    static {
        // Returns the builder to the root level, so SPEC is built with no section left open.
        BUILDER.pop();
    }

    /**
     * Declared after the last static block so that it is built only once every value above has
     * been defined.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The fallback literals used before loading repeat each define's default. An option that has
     * never been edited reads the same before and after the file loads; this one gives true either
     * way.
     */
    public static boolean jetpackCues() {
        return SPEC.isLoaded() ? JETPACK_CUES.get() : true;
    }

    /**
     * Both before and after loading, the value is a float within 0..1. The fallback is 1.0, the
     * same as the defined default.
     */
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

    public static boolean coreAttachments() {
        return SPEC.isLoaded() ? CORE_ATTACHMENTS.get() : true;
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

    public static boolean photonFx() {
        return SPEC.isLoaded() ? PHOTON_FX.get() : true;
    }

    public static boolean scanFx() {
        return SPEC.isLoaded() ? SCAN_FX.get() : true;
    }

    public static boolean thrusterFx() {
        return SPEC.isLoaded() ? THRUSTER_FX.get() : true;
    }

    public static boolean decoherenceGlitch() {
        return SPEC.isLoaded() ? DECOHERENCE_GLITCH.get() : true;
    }

    /**
     * The fallback 0x5CEBFF repeats the default given to defineInRange above.
     */
    public static int primary() {
        return SPEC.isLoaded() ? PRIMARY.get() : 0x5CEBFF;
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

    public static boolean squadHud() {
        return SPEC.isLoaded() ? SQUAD_HUD.get() : true;
    }

    public static boolean orderMarkers() {
        return SPEC.isLoaded() ? ORDER_MARKERS.get() : true;
    }

    public static boolean wingmanFx() {
        return SPEC.isLoaded() ? WINGMAN_FX.get() : true;
    }

    /**
     * The fallback 49 repeats the defined default and lies within the 17..97 range.
     */
    public static int holoTableCells() {
        return SPEC.isLoaded() ? HOLO_TABLE_CELLS.get() : 49;
    }
}
