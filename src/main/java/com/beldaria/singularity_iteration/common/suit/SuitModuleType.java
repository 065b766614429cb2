package com.beldaria.singularity_iteration.common.suit;

import com.beldaria.singularity_iteration.core.api.suit.SuitBurstSpec;
import com.beldaria.singularity_iteration.core.api.suit.SuitClass;
import com.beldaria.singularity_iteration.core.api.suit.SuitModuleTraits;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/**
 * The built-in lattice units. Each unit sits in one armour slot, drains EU while it runs and takes
 * lattice points on its piece. Nano units carry the shipped bursts ({@link NanoBurstDefaults});
 * quantum units are Quantum-only, the sensors and the resonance field fit both suits.
 */
public enum SuitModuleType {
    // nano units
    MYOFIBER(EquipmentSlot.LEGS, 4, 0xFF7043, Kind.NANO, 2, NanoBurstDefaults.KINETIC_DASH),
    HYDROPHOBIC(EquipmentSlot.LEGS, 1, 0x4FC3F7, Kind.NANO, 1, null),
    /**
     * A zero drain skips the power check in isActive, so the unit runs on an empty suit.
     */
    KINETIC_GENERATOR(EquipmentSlot.LEGS, 0, 0xAED581, Kind.NANO, 1, null),
    GECKO_SETAE(EquipmentSlot.FEET, 2, 0x81C784, Kind.NANO, 1, null),
    SHOCK_GEL(EquipmentSlot.FEET, 1, 0x9575CD, Kind.NANO, 1, null),
    EMP_EMITTER(EquipmentSlot.CHEST, 2, 0x40C4FF, Kind.NANO, 3, NanoBurstDefaults.EMP),
    OPTICAL_CAMO(EquipmentSlot.CHEST, 6, 0x80DEEA, Kind.NANO, 3, NanoBurstDefaults.OPTICAL_CAMO),
    KINETIC_MESH(EquipmentSlot.CHEST, 3, 0xFFB74D, Kind.NANO, 2, NanoBurstDefaults.KINETIC_MESH),
    HEAT_SINK_FINS(EquipmentSlot.CHEST, 1, 0xE57373, Kind.NANO, 1, null),
    /**
     * Not switchable. Its presence alone raises the piece's storage through the bonus registered
     * in bootstrap.
     */
    MICRO_CAPACITOR(EquipmentSlot.CHEST, 0, 0xFFF176, Kind.NANO, 1, null),
    SELF_REPAIR(EquipmentSlot.CHEST, 2, 0x66BB6A, Kind.NANO, 2, null),
    SOLAR_SKIN(EquipmentSlot.CHEST, 0, 0xFFD740, Kind.NANO, 1, null),
    THERMOREGULATOR(EquipmentSlot.CHEST, 2, 0xFF8A65, Kind.NANO, 1, null),
    JAMMER(EquipmentSlot.HEAD, 3, 0x90A4AE, Kind.NANO, 2, null),
    RECON_CLOUD(EquipmentSlot.HEAD, 2, 0x26C6DA, Kind.NANO, 2, NanoBurstDefaults.RECON_CLOUD),
    THERMAL_CAMO(EquipmentSlot.HEAD, 2, 0xBCAAA4, Kind.NANO, 1, null),
    TOXIN_FILTER(EquipmentSlot.HEAD, 1, 0x9CCC65, Kind.NANO, 1, null),
    // sensors and tools of both suits
    HOLOMAP(EquipmentSlot.HEAD, 4, 0x00E5FF, Kind.VISOR, 3, null),
    SMART_GUIDANCE(EquipmentSlot.HEAD, 4, 0xFF5252, Kind.VISOR, 2, null),
    ENTITY_ESP(EquipmentSlot.HEAD, 3, 0xFFAB40, Kind.VISOR, 2, null),
    THREAT_SENSOR(EquipmentSlot.HEAD, 2, 0xFF1744, Kind.VISOR, 1, null),
    ORE_SCANNER(EquipmentSlot.HEAD, 3, 0xB0BEC5, Kind.VISOR, 2, null),
    BALLISTIC(EquipmentSlot.HEAD, 1, 0xEEFF41, Kind.VISOR, 1, null),
    BLAST_WARNING(EquipmentSlot.HEAD, 1, 0xFF6D00, Kind.VISOR, 1, null),
    GRID_TELEMETRY(EquipmentSlot.HEAD, 1, 0x69F0AE, Kind.VISOR, 1, null),
    /**
     * SHARED allows both suits without needing the visor.
     */
    RESONANCE_FIELD(EquipmentSlot.LEGS, 8, 0xEA80FC, Kind.SHARED, 3, null),
    // quantum units
    DEFLECTOR(EquipmentSlot.CHEST, 8, 0x448AFF, Kind.QUANTUM_MK2, 3, null),
    PHASE_MODULATOR(EquipmentSlot.CHEST, 6, 0x7C4DFF, Kind.QUANTUM, 3, null),
    BEHAVIOR_PREDICTOR(EquipmentSlot.HEAD, 6, 0xB388FF, Kind.QUANTUM_MK2, 3, null),
    ENTANGLEMENT_RELAY(EquipmentSlot.CHEST, 4, 0xE040FB, Kind.QUANTUM, 2, null),
    COMPUTE_CORE(EquipmentSlot.CHEST, 2, 0x18FFFF, Kind.QUANTUM, 2, null),
    COHERENCE_CAPACITOR(EquipmentSlot.CHEST, 0, 0x64FFDA, Kind.QUANTUM, 2, null),
    PHASE_JUMP_DRIVE(EquipmentSlot.FEET, 6, 0x536DFE, Kind.QUANTUM_MK2, 3, null);

    /** Which suits take the unit: nano only, both (with or without the visor), quantum only. */
    private enum Kind { NANO, SHARED, VISOR, QUANTUM, QUANTUM_MK2 }

    private final EquipmentSlot slot;
    private final long drainPerTick;
    private final int color;
    private final Kind kind;
    private final SuitModuleTraits traits;

    /**
     * Arguments: armour slot, EU per tick, RGB colour, kind, lattice points it takes, default
     * burst or null.
     */
    SuitModuleType(EquipmentSlot slot, long drainPerTick, int color, Kind kind, int latticePoints,
                   @Nullable SuitBurstSpec burst) {
        this.slot = slot;
        this.drainPerTick = drainPerTick;
        this.color = color;
        this.kind = kind;
        // Only NANO keeps the burst passed in, so burst() is null for every other kind. Quantum
        // kinds allow the QUANTUM class alone.
        this.traits = switch (kind) {
            case NANO -> SuitModuleTraits.nano(latticePoints, burst);
            case SHARED, VISOR -> SuitModuleTraits.shared(latticePoints);
            case QUANTUM, QUANTUM_MK2 -> new SuitModuleTraits(latticePoints, EnumSet.of(SuitClass.QUANTUM), null);
        };
    }

    /** Id → type, or null for an unknown id. */
    @Nullable
    public static SuitModuleType byId(@Nullable String id) {
        // A null or unknown id matches nothing, so the result is null.
        for (SuitModuleType type : values()) {
            if (type.id().equals(id)) return type;
        }
        return null;
    }

    /**
     * The lowercase constant name, for example GECKO_SETAE → "gecko_setae". Installed maps are
     * keyed by it, so renaming a constant loses the unit on existing pieces.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** The per-piece on/off toggle of the unit. */
    public String featureKey() { return "module_" + id(); }

    /**
     * For example "item.mio_icif.module.item_holomap".
     */
    public String nameKey() { return "item.mio_icif.module.item_" + id(); }

    public String descriptionKey() { return nameKey() + ".desc"; }

    public boolean fits(EquipmentSlot slot) { return this.slot == slot; }

    /**
     * Always one slot, in a fresh array on each call.
     */
    public EquipmentSlot[] slotArray() { return new EquipmentSlot[] {slot}; }

    public long drainPerTick() { return drainPerTick; }

    public int color() { return color; }

    /** Sensor units that draw on the helmet's visor. */
    public boolean needsVisor() { return kind == Kind.VISOR; }

    public SuitModuleTraits traits() { return traits; }

    /** Pure capacity units have no on/off toggle. */
    public boolean switchable() {
        // For these three, isActive skips the piece toggle.
        return this != MICRO_CAPACITOR && this != COHERENCE_CAPACITOR && this != COMPUTE_CORE;
    }

    /** The default burst of a nano unit, or null. */
    @Nullable
    public SuitBurstSpec burst() { return traits.burst(); }

    /** Quantum units with a Mk.II stage at tier 2. */
    public boolean quantumMk2() { return kind == Kind.QUANTUM_MK2; }
}
