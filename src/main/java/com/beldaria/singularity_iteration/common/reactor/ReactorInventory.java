package com.beldaria.singularity_iteration.common.reactor;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The reactor components by product key: the key names a preset cell, a palette entry and the
 * item {@code mio_icif:reactor/item_<key>}.
 */
public final class ReactorInventory {
    /**
     * Insertion order is kept and becomes PALETTE order, so moving a put line reorders the
     * palette.
     */
    private static final Map<String, ReactorCycle.Profile> PROFILES = new LinkedHashMap<>();

    static {
        // Fuel rods: single, dual and quad.
        PROFILES.put("uranium_fuel_rod", ReactorCycle.Profile.fuel(1));
        PROFILES.put("dual_uranium_fuel_rod", ReactorCycle.Profile.fuel(2));
        PROFILES.put("quad_uranium_fuel_rod", ReactorCycle.Profile.fuel(4));
        // Coolant cells: the classic 10k, 30k and 60k cells.
        PROFILES.put("coolant_cell_10k", ReactorCycle.Profile.cell(10_000));
        PROFILES.put("coolant_cell_30k", ReactorCycle.Profile.cell(30_000));
        PROFILES.put("coolant_cell_60k", ReactorCycle.Profile.cell(60_000));
        // The figures below repeat the constants of the component item classes of the same name.
        PROFILES.put("basic_heat_vent", ReactorCycle.Profile.vent(1000, 6, 0));
        // These vent and switch figures are copies. Change them together with the item classes,
        // because nothing here reads the items' own values.
        PROFILES.put("overclocked_heat_vent", ReactorCycle.Profile.vent(1000, 20, 36));
        PROFILES.put("basic_heat_switch", ReactorCycle.Profile.exchanger(2500, 12, 4));
        PROFILES.put("advanced_heat_switch", ReactorCycle.Profile.exchanger(10000, 24, 8));
        PROFILES.put("component_heat_switch", ReactorCycle.Profile.exchanger(5000, 36, 0));
        PROFILES.put("lapis_condensator", ReactorCycle.Profile.condensator(100000, 2));
        // The reflector item takes its pulses as an argument; 30000 is the classic neutron
        // reflector's.
        PROFILES.put("neutron_reflector", ReactorCycle.Profile.reflector(30_000));
    }

    /** Every key, in palette order. */
    public static final List<String> PALETTE = List.copyOf(PROFILES.keySet());

    private ReactorInventory() {
    }

    /** The profile of a key, or null for an unknown key, which presets read as a gap. */
    public static ReactorCycle.Profile profile(String key) {
        return key == null ? null : PROFILES.get(key);
    }

    public static ResourceLocation itemId(String key) {
        // The key is not checked against PROFILES, so any key yields an id. For example,
        // coolant_cell_10k becomes reactor/item_coolant_cell_10k.
        return ResourceLocation.fromNamespaceAndPath(Singularity_Iteration.MODID, "reactor/item_" + key);
    }
}
