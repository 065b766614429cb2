package com.beldaria.singularity_iteration.core.api.reactor;

/**
 * What a reactor component item is, for the item's own data and tooltip; its part in the cycle
 * comes from {@code ReactorInventory}.
 */
public enum ReactorComponentType {
    FUEL_ROD,
    HEAT_VENT,
    HEAT_SWITCH,
    CONDENSATOR,
    NEUTRON_REFLECTOR,
    /**
     * Any component outside the named kinds.
     */
    OTHER
}
