/*
 * Wingman orders whose ordinals go into squad packets; ids out of range fall back to NONE, and
 * MOVE, HOLD and SUPPRESS are tied to a point.
 */
package com.beldaria.singularity_iteration.common.armory;

/**
 * 僚机指令。
 */
public enum WingmanOrder {
    NONE,
    MOVE,
    HOLD,
    SUPPRESS,
    FOCUS;

    public static final WingmanOrder[] VALUES = values();

    /** 越界 id 视为 NONE。 */
    public static WingmanOrder byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : NONE;
    }

    /** 以坐标为锚点的指令。 */
    public boolean anchored() {
        return this == MOVE || this == HOLD || this == SUPPRESS;
    }

    public String key() {
        return "gui.mio_icif.wingman.order." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
