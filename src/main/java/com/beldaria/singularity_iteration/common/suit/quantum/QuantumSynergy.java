/*
 * Lists the nine synergies, each defined by a string id, a three-letter code, the two suit modules
 * that form it, and a color given as six hex digits. The id also builds the translation keys and
 * is used by byId for lookup. BEHAVIOR_PREDICTOR appears in three pairs.
 */
package com.beldaria.singularity_iteration.common.suit.quantum;

import com.beldaria.singularity_iteration.common.suit.SuitModuleType;

import org.jetbrains.annotations.Nullable;

/**
 * Synergie par modułów kostiumu: identyfikator, trzyliterowy kod, para modułów i kolor.
 */
public enum QuantumSynergy {

    PREDICTIVE_GUIDANCE("predictive_guidance", "PGD",
            SuitModuleType.SMART_GUIDANCE, SuitModuleType.BEHAVIOR_PREDICTOR, 0xFF6FA0),
    THREAT_SIGHT("threat_sight", "TSI",
            SuitModuleType.ENTITY_ESP, SuitModuleType.THREAT_SENSOR, 0xFF5A4C),
    ORE_HOLO("ore_holo", "OHL",
            SuitModuleType.HOLOMAP, SuitModuleType.ORE_SCANNER, 0x3FD4FF),
    BALLISTIC_SYNC("ballistic_sync", "BSY",
            SuitModuleType.BALLISTIC, SuitModuleType.SMART_GUIDANCE, 0xFFB347),
    BLAST_FORECAST("blast_forecast", "BFC",
            SuitModuleType.BLAST_WARNING, SuitModuleType.BEHAVIOR_PREDICTOR, 0xFF7A3C),
    RESONANT_DEFLECTION("resonant_deflection", "RDF",
            SuitModuleType.DEFLECTOR, SuitModuleType.RESONANCE_FIELD, 0x9B7CFF),
    AFTERIMAGE_DECOY("afterimage_decoy", "DCY",
            SuitModuleType.PHASE_JUMP_DRIVE, SuitModuleType.BEHAVIOR_PREDICTOR, 0xB98CFF),
    PHASE_COUNTER("phase_counter", "PCT",
            SuitModuleType.PHASE_MODULATOR, SuitModuleType.DEFLECTOR, 0xD06BFF),
    FLEET_DATALINK("fleet_datalink", "FDL",
            SuitModuleType.ENTANGLEMENT_RELAY, SuitModuleType.ENTITY_ESP, 0x6FF3D6);

    public final String id;
    public final String code;
    public final SuitModuleType a;
    public final SuitModuleType b;
    public final int color;

    QuantumSynergy(String id, String code, SuitModuleType a, SuitModuleType b, int color) {
        this.id = id;
        this.code = code;
        this.a = a;
        this.b = b;
        this.color = color;
    }

    /** Klucz tłumaczenia nazwy synergii. */
    public String nameKey() {
        // For example, ORE_HOLO gives quantum.mio_icif.synergy.ore_holo.
        return "quantum.mio_icif.synergy." + id;
    }

    public String descKey() {
        return nameKey() + ".desc";
    }

    /**
     * values() returns a new array on every call, so it is cached once here.
     */
    public static final QuantumSynergy[] VALUES = values();

    public static @Nullable QuantumSynergy byId(String id) {
        // A linear, case-sensitive scan over the nine entries; an unknown or differently cased id
        // returns null.
        for (QuantumSynergy s : VALUES) if (s.id.equals(id)) return s;
        return null;
    }
}
