/*
 * Builds a NeoForge config section with one on/off switch per frame core and six settings for the
 * propulsion core's arc discharge, and keeps the returned value handles in static fields. define
 * must run against a builder first to create those handles, and bind then stores the built spec.
 * Every getter reads through get, which returns a hard-coded default until that spec is bound and
 * loaded. The defaults written in the getters repeat the ones given to define, so a change to a
 * default has to be made in both places.
 */
package com.beldaria.singularity_iteration.common.suit.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Switches of the suit cores: every core can be turned off here. A disabled
 * core stays installed and does nothing. Plus the tuning knobs of the
 * propulsion core's burst. Values fall back to their defaults while the spec
 * is not loaded.
 */
public final class CoreConfig {

    /**
     * Null until bind runs; while it is null, every getter returns its own default.
     */
    private static ModConfigSpec spec;

    private CoreConfig() {
    }

    // --- On/off switch per core. ---
    private static final Map<FrameCore, ModConfigSpec.BooleanValue> ENABLED =
            new EnumMap<>(FrameCore.class);

    // --- Tuning. ---
    private static ModConfigSpec.BooleanValue dischargeVsPlayers;
    private static ModConfigSpec.IntValue dischargeRadius;
    private static ModConfigSpec.IntValue dischargeCooldown;
    private static ModConfigSpec.IntValue dischargeEu;
    private static ModConfigSpec.DoubleValue dischargeDamage;
    private static ModConfigSpec.DoubleValue dischargePush;

    /**
     * Must run before the builder is built, or the handles stay null and the getters keep their
     * defaults. Each push is closed by its pop, so cores and discharge become two sibling
     * sections.
     */
    public static void define(ModConfigSpec.Builder b) {
        b.comment("On/off switch of each frame core. A core that is off does nothing (it stays installed).")
                .translation("mio_icif.configuration.core.section.cores")
                .push("cores");
        // One key per core, named by core.id() and defaulting to true; for example PROPULSION gets
        // the key "propulsion".
        for (FrameCore core : FrameCore.VALUES) {
            ENABLED.put(core, b
                    .translation("mio_icif.configuration.core.enabled." + core.id())
                    .define(core.id(), true));
        }
        b.pop();

        b.comment("Arc discharge burst of the advanced propulsion core (core burst key).")
                .translation("mio_icif.configuration.core.section.discharge")
                .push("discharge");
        dischargeVsPlayers = b.comment("The arc discharge also hits and pushes other players (PvP).")
                .translation("mio_icif.configuration.core.discharge_players")
                .define("dischargeHitsPlayers", true);
        dischargeRadius = b.comment("Radius in blocks.")
                .translation("mio_icif.configuration.core.discharge_radius")
                .defineInRange("dischargeRadius", 7, 2, 24);
        dischargeDamage = b.comment("Damage of each arc.")
                .translation("mio_icif.configuration.core.discharge_damage")
                .defineInRange("dischargeDamage", 10.0D, 0.0D, 100.0D);
        dischargePush = b.comment("Horizontal push of the shock wave (blocks per tick at the centre).")
                .translation("mio_icif.configuration.core.discharge_push")
                .defineInRange("dischargePush", 1.6D, 0.0D, 6.0D);
        dischargeEu = b.comment("EU per discharge, from the suit energy pool.")
                .translation("mio_icif.configuration.core.discharge_eu")
                .defineInRange("dischargeEU", 1_500_000, 0, 100_000_000);
        dischargeCooldown = b.comment("Cooldown in ticks.")
                .translation("mio_icif.configuration.core.discharge_cooldown")
                .defineInRange("dischargeCooldownTicks", 160, 0, 2400);
        b.pop();
    }

    public static void bind(ModConfigSpec built) {
        spec = built;
    }

    /**
     * Falls back to def when no spec is bound, when the spec is not loaded yet, when the handle
     * was never defined, or when reading it throws a RuntimeException.
     */
    private static <T> T get(Supplier<T> value, T def) {
        if (spec == null || !spec.isLoaded() || value == null) return def;
        try {
            return value.get();
        } catch (RuntimeException notLoadedYet) {
            return def;
        }
    }

    /** {@code true} for an unloaded spec — every core stays on. */
    public static boolean enabled(FrameCore core) {
        ModConfigSpec.BooleanValue v = ENABLED.get(core);
        // A core with no switch, as before define has run, counts as enabled.
        return v == null || get(v, true);
    }

    public static boolean dischargeVsPlayers() {
        return get(dischargeVsPlayers, true);
    }

    public static int dischargeRadius() {
        return get(dischargeRadius, 7);
    }

    /** @return damage of each arc. */
    public static double dischargeDamage() {
        return get(dischargeDamage, 10.0D);
    }

    /** @return horizontal push at the centre. */
    public static double dischargePush() {
        return get(dischargePush, 1.6D);
    }

    /**
     * get yields an Integer here, which is unboxed and widened to the long return type.
     */
    public static long dischargeEu() {
        return get(dischargeEu, 1_500_000);
    }

    public static int dischargeCooldown() {
        return get(dischargeCooldown, 160);
    }
}
