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
        // The first two entries come from the tool menu holder and the rest from mio_icif_menus.
        // Both holders must have their menu types registered before this event fires.
        register(
                event,
                mio_icif_tool_menus.OD_SCANNER_MENU,
                mio_icif_gui_od_scanner::new);
        register(
                event,
                mio_icif_tool_menus.CROP_ANALYZER_MENU,
                mio_icif_gui_crop_analyzer::new);

        register(
                event,
                mio_icif_menus.DIESEL_GENERATOR_MENU_TYPE,
                mio_icif_gui_diesel_generator::new);

        register(
                event,
                mio_icif_menus.ADVANCED_SEMIFLUID_GENERATOR_MENU_TYPE,
                mio_icif_gui_advanced_semifluid_generator::new);

        register(
                event,
                mio_icif_menus.REDSTONE_REACTOR_COOLANT_INJECTOR_MENU_TYPE,
                mio_icif_gui_redstone_reactor_coolant_injector::new);

        register(
                event,
                mio_icif_menus.LAPIS_REACTOR_COOLANT_INJECTOR_MENU_TYPE,
                mio_icif_gui_lapis_reactor_coolant_injector::new);

        register(
                event,
                mio_icif_menus.ADVANCED_SOLAR_PANEL_MENU_TYPE,
                mio_icif_gui_advanced_solar_panel::new);

        register(
                event,
                mio_icif_menus.INDUSTRIAL_WORKBENCH_MENU_TYPE,
                mio_icif_gui_industrial_workbench::new);

        register(
                event,
                mio_icif_menus.CREATIVE_GENERATOR_MENU_TYPE,
                CreativeGeneratorScreen::new);
    }

    /**
     * Generic helper that ties each screen to its menu type. M is the menu class carried by the
     * MenuType, and U must be a Screen that is also a MenuAccess<M>. A constructor reference
     * therefore only compiles if its screen class accepts exactly that menu class. Pairing a
     * screen with the wrong menu type fails at build time instead of when the screen opens.
     */
    private static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            RegisterMenuScreensEvent event,
            Supplier<MenuType<M>> menuType,
            MenuScreens.ScreenConstructor<M, U> constructor) {
        // The Supplier is only resolved here, while the event is running, never when the references
        // are built. The menu type must already be registered by this point, or get() has nothing
        // to return.
        event.register(menuType.get(), constructor);
    }
}
