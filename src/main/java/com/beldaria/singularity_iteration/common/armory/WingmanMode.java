/*
 * Four wingman behaviour modes looked up by wrapped id (byId(-1) gives FULTON, byId(5) gives
 * DISPERSAL), each with a lower-case translation key.
 */
package com.beldaria.singularity_iteration.common.armory;

/**
 * 僚机行为模式。
 */
public enum WingmanMode {
    OFFENSIVE,
    DISPERSAL,
    ESCORT,
    FULTON;

    public static final WingmanMode[] VALUES = values();

    /** 越界 id 按取模回绕。 */
    public static WingmanMode byId(int id) {
        return VALUES[Math.floorMod(id, VALUES.length)];
    }

    public String key() {
        return "gui.mio_icif.wingman.mode." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
