/*
 * Declares the deferred item register for the "mio_icif" namespace and one entry per reactor item.
 * Each entry's supplier builds the item only when the register fires on the mod bus, so register
 * must run before any entry is read. Every reactor component comes from part(), so each stack
 * holds one item with its own fuel or heat data. The constants give the capacities that the
 * suppliers pass in.
 */
package com.beldaria.singularity_iteration.common.item.reactor;

import com.beldaria.singularity_iteration.core.api.reactor.ReactorComponentType;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The reactor's items: its components under {@code reactor/item_<key>}, the keys of
 * {@code ReactorInventory}, and the accident blackbox.
 */
public final class mio_icif_reactors {
    /**
     * Holds only static entries and is never instantiated.
     */
    private mio_icif_reactors() {
    }

    /** Cycles of fuel a new rod holds, single, dual or quad alike. */
    public static final int FUEL_CYCLES = 20_000;
    /** Pulses a neutron reflector takes before it is worn out. */
    public static final int REFLECTOR_PULSES = 30_000;

    /**
     * Ids become "mio_icif:reactor/item_…", following the keys given below.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");

    /**
     * Each call builds a new Properties, so the suppliers never share or mutate one instance. With
     * a stack size of 1, each component's data stays tied to that single item.
     */
    private static Item.Properties part() {
        return new Item.Properties().stacksTo(1);
    }

    /**
     * The three rods differ only in their key. The FUEL_ROD type gives each a full
     * FuelRodDurability of FUEL_CYCLES, and storesHeat false has no effect on rods, whose tooltip
     * always shows fuel.
     */
    public static final DeferredItem<mio_icif_reactor> URANIUM_FUEL_ROD = ITEMS.register("reactor/item_uranium_fuel_rod",
            () -> new mio_icif_reactor(part(), FUEL_CYCLES, ReactorComponentType.FUEL_ROD, false, true));
    public static final DeferredItem<mio_icif_reactor> DUAL_URANIUM_FUEL_ROD = ITEMS.register("reactor/item_dual_uranium_fuel_rod",
            () -> new mio_icif_reactor(part(), FUEL_CYCLES, ReactorComponentType.FUEL_ROD, false, true));
    public static final DeferredItem<mio_icif_reactor> QUAD_URANIUM_FUEL_ROD = ITEMS.register("reactor/item_quad_uranium_fuel_rod",
            () -> new mio_icif_reactor(part(), FUEL_CYCLES, ReactorComponentType.FUEL_ROD, false, true));
    /** Coolant cells store heat up to their capacity (their key's cell profile) and melt past it. */
    public static final DeferredItem<mio_icif_reactor> COOLANT_CELL_10K = ITEMS.register("reactor/item_coolant_cell_10k",
            () -> new mio_icif_reactor(part(), 10_000, ReactorComponentType.OTHER, true, true));
    /**
     * The OTHER type with a positive capacity and storesHeat true starts at 0 of 30000 heat and
     * shows a heat line in its tooltip.
     */
    public static final DeferredItem<mio_icif_reactor> COOLANT_CELL_30K = ITEMS.register("reactor/item_coolant_cell_30k",
            () -> new mio_icif_reactor(part(), 30_000, ReactorComponentType.OTHER, true, true));
    public static final DeferredItem<mio_icif_reactor> COOLANT_CELL_60K = ITEMS.register("reactor/item_coolant_cell_60k",
            () -> new mio_icif_reactor(part(), 60_000, ReactorComponentType.OTHER, true, true));
    /**
     * The vents, switches, condensator and heatpack are separate classes built from the shared
     * part properties alone.
     */
    public static final DeferredItem<mio_icif_basic_heat_vent> BASIC_HEAT_VENT = ITEMS.register("reactor/item_basic_heat_vent",
            () -> new mio_icif_basic_heat_vent(part()));
    public static final DeferredItem<mio_icif_overclocked_heat_vent> OVERCLOCKED_HEAT_VENT = ITEMS.register(
            "reactor/item_overclocked_heat_vent", () -> new mio_icif_overclocked_heat_vent(part()));
    public static final DeferredItem<mio_icif_basic_heat_switch> BASIC_HEAT_SWITCH = ITEMS.register("reactor/item_basic_heat_switch",
            () -> new mio_icif_basic_heat_switch(part()));
    public static final DeferredItem<mio_icif_advanced_heat_switch> ADVANCED_HEAT_SWITCH = ITEMS.register(
            "reactor/item_advanced_heat_switch", () -> new mio_icif_advanced_heat_switch(part()));
    public static final DeferredItem<mio_icif_component_heat_switch> COMPONENT_HEAT_SWITCH = ITEMS.register(
            "reactor/item_component_heat_switch", () -> new mio_icif_component_heat_switch(part()));
    public static final DeferredItem<mio_icif_lapis_condensator> LAPIS_CONDENSATOR = ITEMS.register("reactor/item_lapis_condensator",
            () -> new mio_icif_lapis_condensator(part()));
    /**
     * The reflector gets REFLECTOR_PULSES as its capacity argument.
     */
    public static final DeferredItem<mio_icif_neutron_reflector> NEUTRON_REFLECTOR = ITEMS.register("reactor/item_neutron_reflector",
            () -> new mio_icif_neutron_reflector(part(), REFLECTOR_PULSES));
    public static final DeferredItem<mio_icif_heatpack> HEATPACK = ITEMS.register("reactor/item_heatpack",
            () -> new mio_icif_heatpack(part()));

    /** Dropped by a reactor incident; carries the incident's id. */
    public static final DeferredItem<ReactorBlackboxItem> REACTOR_BLACKBOX = ITEMS.register("reactor/item_reactor_blackbox",
            () -> new ReactorBlackboxItem(new Item.Properties().stacksTo(1)));

    /**
     * Must be called once with the mod event bus during setup so the suppliers above are
     * registered.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
