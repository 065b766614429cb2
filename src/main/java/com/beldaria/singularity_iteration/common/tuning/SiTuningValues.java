package com.beldaria.singularity_iteration.common.tuning;

/**
 * Every data-driven value the SI features expose. Editing the JSON takes effect on
 * the next data reload, and removing a key quietly keeps the default below. File layout:
 *
 * <pre>
 * data/&lt;ns&gt;/si_tuning/ov_scanner.json   { "scan_radius": 12 }
 * data/&lt;ns&gt;/si_tuning/od_scanner.json
 * data/&lt;ns&gt;/si_tuning/miner.json
 * data/&lt;ns&gt;/si_tuning/teleporter.json
 * data/&lt;ns&gt;/si_tuning/armory.json
 * </pre>
 *
 * <p><b>Adding a value:</b> declare one more static here; read it at the feature
 * (never cache) and copy the default into a JSON.
 */
public final class SiTuningValues {

    private SiTuningValues() {}

    /** Forces class initialisation so every declaration below is registered. */
    static void init() {}

    // ------------------------------------------------------------- scanners

    public static final SiTuning.IntValue OV_SCAN_RADIUS =
            SiTuning.intValue("ov_scanner", "scan_radius", 12, 1, 32);
    public static final SiTuning.IntValue OV_Y_RADIUS =
            SiTuning.intValue("ov_scanner", "y_radius", 6, 1, 32);
    /**
     * This cap is higher than the 100_000 used by the other energy values.
     */
    public static final SiTuning.IntValue OV_ENERGY_PER_USE =
            SiTuning.intValue("ov_scanner", "energy_per_use", 96, 0, 1_000_000);

    public static final SiTuning.IntValue OD_SCAN_RADIUS =
            SiTuning.intValue("od_scanner", "scan_radius", 6, 1, 32);
    public static final SiTuning.IntValue OD_Y_RADIUS =
            SiTuning.intValue("od_scanner", "y_radius", 6, 1, 32);
    public static final SiTuning.IntValue OD_ENERGY_PER_USE =
            SiTuning.intValue("od_scanner", "energy_per_use", 48, 0, 100_000);

    // --------------------------------------------------------------- SI Miner

    public static final SiTuning.IntValue MINER_IRON_DRILL_MIN =
            SiTuning.intValue("miner", "iron_drill_energy_min", 450, 0, 100_000);
    public static final SiTuning.IntValue MINER_IRON_DRILL_MAX =
            SiTuning.intValue("miner", "iron_drill_energy_max", 470, 0, 100_000);
    public static final SiTuning.IntValue MINER_DIAMOND_DRILL_MIN =
            SiTuning.intValue("miner", "diamond_drill_energy_min", 880, 0, 100_000);
    public static final SiTuning.IntValue MINER_DIAMOND_DRILL_MAX =
            SiTuning.intValue("miner", "diamond_drill_energy_max", 900, 0, 100_000);
    public static final SiTuning.IntValue MINER_IRIDIUM_DRILL_MIN =
            SiTuning.intValue("miner", "iridium_drill_energy_min", 1500, 0, 100_000);
    public static final SiTuning.IntValue MINER_IRIDIUM_DRILL_MAX =
            SiTuning.intValue("miner", "iridium_drill_energy_max", 1600, 0, 100_000);
    public static final SiTuning.IntValue MINER_OD_SCANNER_MIN =
            SiTuning.intValue("miner", "od_scanner_energy_min", 45, 0, 100_000);
    public static final SiTuning.IntValue MINER_OD_SCANNER_MAX =
            SiTuning.intValue("miner", "od_scanner_energy_max", 75, 0, 100_000);
    public static final SiTuning.IntValue MINER_OV_SCANNER_MIN =
            SiTuning.intValue("miner", "ov_scanner_energy_min", 165, 0, 100_000);
    public static final SiTuning.IntValue MINER_OV_SCANNER_MAX =
            SiTuning.intValue("miner", "ov_scanner_energy_max", 190, 0, 100_000);

    // ------------------------------------------------------- SI Teleporter

    public static final SiTuning.IntValue TELEPORTER_COOLDOWN =
            SiTuning.intValue("teleporter", "cooldown_ticks", 20, 0, 1200);

    // ------------------------------------------------------ armory showcase

    public static final SiTuning.IntValue ARMORY_PLAYER_RANGE =
            SiTuning.intValue("armory", "showcase_player_range", 24, 1, 64);
    public static final SiTuning.IntValue ARMORY_ARMORY_RANGE =
            SiTuning.intValue("armory", "showcase_armory_range", 16, 1, 64);
}
