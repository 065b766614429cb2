package com.beldaria.singularity_iteration.common.suit.core;

import com.beldaria.singularity_iteration.core.api.suit.SuitClass;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/**
 * The five <b>Frame Cores</b> of the suit. Each core belongs to an equipment
 * slot and lists every assembly class it is compatible with.
 *
 * <ul>
 *     <li><b>Solar Arrays I / II</b> — NANO and QUANTUM. <b>Solar Array III</b>
 *         is QUANTUM only.</li>
 *     <li><b>Graviton Booster and Propulsion System</b> — QUANTUM only.</li>
 * </ul>
 */
public enum FrameCore {
    /** Basic solar array — <b>NANO and QUANTUM</b>. */
    SOLAR_ARRAY_1("solar_array_1", EquipmentSlot.HEAD, 0xFFD740,
            EnumSet.of(SuitClass.NANO, SuitClass.QUANTUM), 8, 1, 3_000),
    /** Advanced solar array — <b>NANO and QUANTUM</b>. Higher output. */
    SOLAR_ARRAY_2("solar_array_2", EquipmentSlot.HEAD, 0xFFC400,
            EnumSet.of(SuitClass.NANO, SuitClass.QUANTUM), 64, 8, 10_000),
    /**
     * Elite solar array — <b>QUANTUM only</b>. The strongest generator.
     */
    SOLAR_ARRAY_3("solar_array_3", EquipmentSlot.HEAD, 0xFFAB00,
            EnumSet.of(SuitClass.QUANTUM), 512, 64, 10_000),
    /**
     * Graviton Booster — <b>QUANTUM only</b>. While it anchors you, you take
     * no fall damage and refuse all knockback.
     */
    GRAVITON("graviton", EquipmentSlot.CHEST, 0xB388FF,
            EnumSet.of(SuitClass.QUANTUM), 0, 0, 0),
    /**
     * Advanced Propulsion System — <b>QUANTUM only</b>. Its burst key raises an
     * arc discharge that shocks and pushes entities nearby.
     */
    PROPULSION("propulsion", EquipmentSlot.CHEST, 0x4FC3F7,
            EnumSet.of(SuitClass.QUANTUM), 0, 0, 0);


    /**
     * Keys shared with other suit code; changing a string breaks any state stored under it.
     */
    public static final String KEY_SOLAR = "core_solar";
    public static final String KEY_SOLAR_ALL = "core_solar_all";
    public static final String KEY_HEALING = "healing";
    public static final String KEY_ANCHOR = "core_anchor";
    public static final String KEY_KNOCKBACK = "knockback_resistance";
    public static final String KEY_VISUAL = "core_visual";

    /**
     * Cached because values() copies the array on every call. Callers must not modify it.
     */
    public static final FrameCore[] VALUES = values();

    private final String id;
    private final EquipmentSlot slot;
    private final int color;
    /**
     * The EnumSets given to the constructor are kept as they are and only read by allows().
     */
    private final Set<SuitClass> classes;
    /** Day rate (0 for non-solar cores). */
    private final int solarDay;
    /** Night rate. */
    private final int solarNight;
    /** Transfer limit. */
    private final int transferLimit;

    /**
     * Solar rates and the transfer limit are 0 for non-solar cores, and isSolar depends on that.
     */
    FrameCore(String id, EquipmentSlot slot, int color, Set<SuitClass> classes,
              int solarDay, int solarNight, int transferLimit) {
        this.id = id;
        this.slot = slot;
        this.color = color;
        this.classes = classes;
        this.solarDay = solarDay;
        this.solarNight = solarNight;
        this.transferLimit = transferLimit;
    }

    public String id() {
        return id;
    }

    public EquipmentSlot slot() {
        return slot;
    }

    public int color() {
        return color;
    }

    /** @return whether an assembly of this class accepts the core. */
    public boolean allows(SuitClass suitClass) {
        return classes.contains(suitClass);
    }

    /** @return whether this is one of the generator cores. */
    public boolean isSolar() {
        // A core counts as solar only when its day rate is above zero, so a new generator needs a
        // positive day rate.
        return solarDay > 0;
    }

    public int solarDay() {
        return solarDay;
    }

    public int solarNight() {
        return solarNight;
    }

    public int transferLimit() {
        return transferLimit;
    }

    /**
     * Numeric tier of the solar array.
     *
     * @return 2 for the advanced array, 3 for the elite one — otherwise 1.
     */
    public int tier() {
        // Non-solar cores also report tier 1, so check isSolar before relying on the tier.
        return this == SOLAR_ARRAY_2 ? 2 : this == SOLAR_ARRAY_3 ? 3 : 1;
    }

    public String nameKey() {
        return "core.mio_icif." + id;
    }

    public String descriptionKey() {
        return nameKey() + ".desc";
    }

    /**
     * The item path is derived from the id, so renaming an id also changes the item, the config
     * key and the lang keys.
     */
    public String itemPath() {
        return "module/item_core_" + id;
    }

    @Nullable
    public static FrameCore byId(@Nullable String id) {
        // Lookup ignores case, and null or empty input gives null rather than throwing.
        if (id == null || id.isEmpty()) return null;
        String key = id.toLowerCase(Locale.ROOT);
        for (FrameCore core : VALUES) {
            if (core.id.equals(key)) return core;
        }
        return null;
    }
}
