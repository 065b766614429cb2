package com.beldaria.singularity_iteration.common.energy;

import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configurable output multipliers, one per mio_icif generator, applied on top of each
 * generator's own output.
 */
public final class GeneratorOutput {

    private GeneratorOutput() {}

    /** One dial, named by the machine it turns (an mio_icif registry id). */
    public record Entry(String id, String note) {}

    /** The generators that get a dial, in the order they are defined in the config. */
    public static final List<Entry> GENERATORS = List.of(
            new Entry("solar_generator",                     "Solar Generator: 1 EU/t in daylight"),
            new Entry("advanced_solar_panel",                "Advanced Solar Panel: 8 EU/t day, 1 EU/t night"),
            new Entry("hybrid_solar_panel",                  "Hybrid Solar Panel: 64 EU/t day, 8 EU/t night"),
            new Entry("ultimate_hybrid_solar_panel",         "Ultimate Hybrid Solar Panel: 512 EU/t day, 64 EU/t night"),
            new Entry("quantum_solar_panel",                 "Quantum Solar Panel: 4096 EU/t day, 2048 EU/t night"),
            new Entry("mets_advanced_solar_generator",       "Advanced Solar Generator (METS): up to 64 EU/t by sky light"),
            new Entry("photon_resonance_solar_generator",    "Photon Resonance Solar Generator: up to 512 EU/t by sky light"),
            new Entry("ultimate_photon_resonance_solar_generator",
                      "Ultimate Photon Resonance Solar Generator: up to 4096 EU/t by sky light"),
            new Entry("wind_generator",                      "Wind Mill: by height, obstruction and weather"),
            new Entry("water_generator",                     "Water Mill: by surrounding water and water buckets"),
            new Entry("geo_generator",                       "Geothermal Generator: 20 EU/t from lava, plus adjacent lava blocks"),
            new Entry("geomagnetic_generator",               "Geomagnetic Generator: up to 30720 EU/t"),
            new Entry("nuclear_reactor_generator",           "Nuclear Reactor (EU mode): by the reactor layout"),
            new Entry("rt_generator",                        "Radioisotope Thermoelectric Generator: 2 to 64 EU/t by pellets"),
            new Entry("kinetic_generator",                   "Kinetic Generator: 1 EU per 4 KU"),
            new Entry("turbo_kinetic_generator",             "Turbo Kinetic Generator: 0.85 EU per KU"),
            new Entry("twin_turbo_kinetic_generator",        "Twin Turbo Kinetic Generator: 1.2 EU per KU"),
            new Entry("semifluid_generator",                 "Semifluid Generator: by fuel"),
            new Entry("advanced_semifluid_generator",        "Advanced Semifluid Generator: by fuel"),
            new Entry("diesel_generator",                    "Diesel Generator: 120 EU/t"),
            new Entry("stirling_generator",                  "Stirling Generator: EU from HU"),
            new Entry("advanced_stirling_generator",         "Advanced Stirling Generator: EU from HU"),
            new Entry("thermal_generator",                   "Generator (furnace fuel): 10 EU/t"),
            new Entry("drop_generator",                      "Drop Generator: 20 EU/t"),
            new Entry("advanced_drop_generator",             "Advanced Drop Generator: 40 EU/t"),
            new Entry("experience_generator",                "Experience Generator: 160 EU/t"),
            new Entry("advanced_experience_generator",       "Advanced Experience Generator: 320 EU/t"),
            new Entry("quantum_generator",                   "Quantum Generator: 512 EU/t (its own setting, then this multiplier)")
    );

    /**
     * Empty until define runs, so multiplier returns 1.0 for every machine before then.
     */
    private static Map<String, ModConfigSpec.DoubleValue> values = Map.of();
    private static ModConfigSpec spec;

    public static Map<String, ModConfigSpec.DoubleValue> define(ModConfigSpec.Builder builder) {
        Map<String, ModConfigSpec.DoubleValue> out = new LinkedHashMap<>();
        for (Entry e : GENERATORS) {
            out.put(e.id(), builder
                    .comment(e.note() + ". Output multiplier: 1.0 = stock, 0 = off.")
                    .translation("mio_icif.configuration.generator_output." + e.id())
                    .defineInRange(e.id(), 1.0, 0.0, 100.0));
        }
        // An immutable copy in the config's definition order.
        values = Collections.unmodifiableMap(out);
        return values;
    }

    public static void bind(ModConfigSpec built) { spec = built; }

    /**
     * The multiplier for one machine, looked up by its block entity type id. Anything outside the
     * mio_icif namespace, not listed, or seen before the config is loaded gets 1.0.
     */
    public static double multiplier(BlockEntity be) {
        // Before the spec is loaded, reading a value would fail, so 1.0 is used.
        if (spec == null || !spec.isLoaded() || be == null) return 1.0;
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
        if (id == null || !"mio_icif".equals(id.getNamespace())) return 1.0;
        ModConfigSpec.DoubleValue v = values.get(id.getPath());
        if (v == null) return 1.0;                          // a generator we did not enumerate
        double m = v.get();
        // Non-finite or non-positive values turn the machine off (0.0) instead of reversing its
        // output.
        return Double.isFinite(m) && m > 0.0 ? m : 0.0;
    }

    /** Fractional EU left over per machine; weak keys so a removed machine's entry goes with it. */
    private static final Map<BlockEntity, double[]> CARRY =
            new WeakHashMap<>();

    /**
     * Scales an EU amount by the machine's multiplier. The fractional remainder is carried to the
     * machine's next call instead of being lost.
     */
    public static long eu(BlockEntity be, long eu) {
        double m = multiplier(be);
        // At 1.0, or for zero or negative input, the amount passes through unchanged (or 0 if the
        // multiplier is 0). No carry is stored in that case.
        if (m == 1.0 || eu <= 0L) return m == 0.0 ? 0L : eu;
        // Only whole EU go out; the rest waits for the next call.
        double[] carry = CARRY.computeIfAbsent(be, k -> new double[1]);
        // For example, 1 EU at 0.3 yields 0, 0, 0, then 1 on the fourth call (carry 0.3, 0.6, 0.9,
        // 1.2). The carry then holds about 0.2.
        double v = eu * m + carry[0];
        long whole = (long) Math.floor(v);
        carry[0] = v - whole;
        return whole;
    }

    /**
     * Scales a rate by the machine's multiplier. A positive rate stays at least 1 unless the
     * multiplier is 0.
     */
    public static long rate(BlockEntity be, long rate) {
        double m = multiplier(be);
        if (m == 1.0 || m == 0.0 || rate <= 0L) return m == 0.0 ? 0L : rate;
        // Rounds to the nearest value and never drops below 1. For example, a rate of 3 at 0.1
        // gives 0.3, which rounds to 0 and is raised to 1.
        return Math.max(1L, Math.round(rate * m));
    }

    /** Scales an exact energy amount; at 1.0 the amount is returned unchanged. */
    public static EnergyAmount exact(BlockEntity be, EnergyAmount amount) {
        double m = multiplier(be);
        // Any other multiplier goes through a double, so very large amounts may lose precision.
        return m == 1.0 ? amount : EnergyAmount.fromDouble(amount.toDouble() * m);
    }
}
