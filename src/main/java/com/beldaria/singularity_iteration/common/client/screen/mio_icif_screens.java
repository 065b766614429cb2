package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_tool_menus;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import java.util.function.Supplier;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only wiring from menu types to their screen classes. Keep it out of code that loads on a
 * dedicated server, because it references client screen classes.
 */
public class mio_icif_screens {

    /**
     * Entry point that only subscribes the handler; nothing is registered until the event fires.
     * RegisterMenuScreensEvent is posted on the mod event bus, so the caller has to pass that bus.
     * Passing the game bus would mean the handler never runs.
     */
    public static void register(IEventBus eventBus) {
        eventBus.addListener(mio_icif_screens::registerMenuScreens);
    }

    /**
     * Handler for the client-side screen registration event. Each menu type gets one factory that
     * is called with the opened menu, the player's inventory and the title. A menu type that is
     * not listed here cannot be shown as a screen on the client, even if the server opens it.
     */
    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The first four entries come from the tool menu holder and the rest from mio_icif_menus.
        // Both holders must have their menu types registered before this event fires.
        register(
                event,
                mio_icif_tool_menus.TOOLBOX_MENU,
                (menu, playerInventory, title) -> new mio_icif_gui_toolbox(menu, playerInventory, title));
        register(
                event,
                mio_icif_tool_menus.EU_METER_MENU,
                (menu, playerInventory, title) -> new mio_icif_gui_eu_meter(menu, playerInventory, title));
        register(
                event,
                mio_icif_tool_menus.OD_SCANNER_MENU,
                (menu, playerInventory, title) -> new mio_icif_gui_od_scanner(menu, playerInventory, title));
        register(
                event,
                mio_icif_tool_menus.CROP_ANALYZER_MENU,
                (menu, playerInventory, title) -> new mio_icif_gui_crop_analyzer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.THERMAL_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_Thermal_Generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BAT_BOX_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_bat_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FURNACE_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_furnace_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.POWDER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_powder_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.POWDER_ADVANCED_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_powder_advanced_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.COMPRESSOR_ADVANCED_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_compressor_advanced_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.METAL_FORMER_ADVANCED_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_metal_former_advanced(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WASHER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_washer_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FERMENTER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_fermenter_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.OIL_REFINERY_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_oil_refinery_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BLAST_FURNACE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_blast_furnace(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BLAST_FURNACE_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_blast_furnace_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BLAST_FURNACE_ADVANCED_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_blast_furnace_advanced(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STEAM_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_steam_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STEAM_REPRESSURIZER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_steam_repressurizer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SOLAR_DISTILLER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_solar_distiller(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.CONDENSER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_condenser(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BLOCK_CUTTER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_block_cutter(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.LATHE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_lathe(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STEAM_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_steam_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.CENTRIFUGE_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_centrifuge_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.EXTRACTOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_extrator_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.GEO_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_geo_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SOLAR_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_solar_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.GEOMAGNETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_geomagnetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.DIESEL_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_diesel_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WIND_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_wind_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WATER_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_water_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SEMIFLUID_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_semifluid_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.NUCLEAR_REACTOR_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_nuclear_reactor_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.HEAT_GENERATOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_heat_generator_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SOLID_HEAT_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_solid_heat_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FLUID_HEAT_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_fluid_heat_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.RT_HEAT_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_rt_heat_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STIRLING_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_stirling_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.DROP_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_drop_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_DROP_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_drop_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_STIRLING_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_stirling_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_SEMIFLUID_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_semifluid_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.EXPERIENCE_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_experience_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_EXPERIENCE_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_experience_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.TURBO_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_turbo_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.TWIN_TURBO_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_twin_turbo_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.KINETIC_GENERATOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_kinetic_generator_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WIND_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_wind_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WATER_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_water_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STIRLING_KINETIC_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_stirling_kinetic_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.TRANSFORMER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_transformer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FUTURE_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_future_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.HEAT_SOURCE_FLUID_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_heat_source_fluid(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.COMPRESSOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_compressor_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.CANNER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_canner_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.MINER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_miner_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_MINER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_miner_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.PUMP_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_pump_elc(menu, playerInventory, title));

        // The electrolyzer menu type is paired with the electrolyzer_elc screen class. As with
        // every entry, the pairing is checked only through the menu class, not through the names.
        register(
                event,
                mio_icif_menus.ELECTROLYZER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_electrolyzer_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.RECYCLER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_recycler_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.INDUCTION_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_induction_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.MATTER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_matter_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.NEUTRON_POLYMERIZER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_neutron_polymerizer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.MATRON_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_matron_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.METAL_FORMER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_metal_former(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.NUKE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_nuke(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.REACTOR_FLUID_PORT_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_reactor_fluid_port(menu, playerInventory, title));

        // Here the fluid reactor menu type is mapped to the nuclear_reactor_fluid screen, so the
        // menu and screen names do not match. The generic bound in register still requires that
        // this screen take the menu class of FLUID_REACTOR_MENU_TYPE.
        register(
                event,
                mio_icif_menus.FLUID_REACTOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_nuclear_reactor_fluid(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.REDSTONE_REACTOR_COOLANT_INJECTOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_redstone_reactor_coolant_injector(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.LAPIS_REACTOR_COOLANT_INJECTOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_lapis_reactor_coolant_injector(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.RT_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_rt_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ADVANCED_SOLAR_PANEL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_advanced_solar_panel(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.HYBRID_SOLAR_PANEL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_hybrid_solar_panel(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ULTIMATE_HYBRID_SOLAR_PANEL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_ultimate_hybrid_solar_panel(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.QUANTUM_SOLAR_PANEL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_quantum_solar_panel(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.METS_ADVANCED_SOLAR_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_mets_advanced_solar_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.PHOTON_RESONANCE_SOLAR_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_photon_resonance_solar_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ULTIMATE_PHOTON_RESONANCE_SOLAR_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_ultimate_photon_resonance_solar_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.QUANTUM_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_quantum_generator(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.MAGNETIZER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_magnetizer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.HARVEST_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_harvest_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SCANNER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_scanner_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.MOLECULAR_TRANSFORMER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_molecular_transformer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.PATTERN_STORAGE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_pattern_storage(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.REPLICATOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_replicator_elc(menu, playerInventory, title));

        // A few screens, such as this one and the energy terminal, laser tower and creative
        // generator below, use a different class naming style. They are registered in exactly the
        // same way as the others.
        register(
                event,
                mio_icif_menus.RESIN_COLLECTOR_MENU,
                (menu, playerInventory, title) -> new ResinCollectorScreen(menu, playerInventory, title));

        // These five storage box menu types, for 27, 45, 63, 84 and 126 slots, all share one
        // screen class. That screen has to work out its layout from the menu it receives, because
        // no size is passed in here. A new storage box size needs its own registration line like
        // these.
        register(
                event,
                mio_icif_menus.STORAGE_BOX_MENU_27,
                (menu, playerInventory, title) -> new mio_icif_gui_storage_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STORAGE_BOX_MENU_45,
                (menu, playerInventory, title) -> new mio_icif_gui_storage_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STORAGE_BOX_MENU_63,
                (menu, playerInventory, title) -> new mio_icif_gui_storage_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STORAGE_BOX_MENU_84,
                (menu, playerInventory, title) -> new mio_icif_gui_storage_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.STORAGE_BOX_MENU_126,
                (menu, playerInventory, title) -> new mio_icif_gui_storage_box(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ITEM_BUFFER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_item_buffer(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BARREL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_barrel(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.SORTER_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_sorter_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ITEM_DISTRIBUTOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_item_distributor_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FLUID_DISTRIBUTOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_fluid_distributor_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.WEIGHTED_FLUID_DISTRIBUTOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_weighted_fluid_distributor_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.FLUID_REGULATOR_ELC_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_fluid_regulator_elc(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.INDUSTRIAL_WORKBENCH_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_industrial_workbench(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.BATCH_CRAFTER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_batch_crafter(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.ENERGY_TERMINAL_MENU_TYPE,
                (menu, playerInventory, title) -> new EnergyTerminalScreen(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.LASER_TOWER_MENU_TYPE,
                (menu, playerInventory, title) -> new LaserTowerScreen(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.CREATIVE_GENERATOR_MENU_TYPE,
                (menu, playerInventory, title) -> new CreativeGeneratorScreen(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.CHUNK_LOADER_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_chunk_loader(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.GESU_CORE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_gesu_core(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.LARGE_FABRICATOR_CORE_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_large_fabricator_core(menu, playerInventory, title));

        register(
                event,
                mio_icif_menus.OIL_RIG_PANEL_MENU_TYPE,
                (menu, playerInventory, title) -> new mio_icif_gui_oil_rig_panel(menu, playerInventory, title));
    }

    /**
     * Generic helper that ties each screen to its menu type. M is the menu class carried by the
     * MenuType, and U must be a Screen that is also a MenuAccess<M>. A constructor lambda
     * therefore only compiles if its screen class accepts exactly that menu class. Pairing a
     * screen with the wrong menu type fails at build time instead of when the screen opens.
     */
    private static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            RegisterMenuScreensEvent event,
            Supplier<MenuType<M>> menuType,
            MenuScreens.ScreenConstructor<M, U> constructor) {
        // The Supplier is only resolved here, while the event is running, never when the lambdas
        // are built. The menu type must already be registered by this point, or get() has nothing
        // to return.
        event.register(menuType.get(), constructor);
    }
}
