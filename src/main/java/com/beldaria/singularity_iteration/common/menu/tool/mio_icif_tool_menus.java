/*
 * Registers the tool menu types under the mio_icif namespace. register must be called with the mod
 * event bus before the holders can resolve.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types of the hand-held tools; the client copy is built from the hand the buffer names.
 */
public final class mio_icif_tool_menus {
    private mio_icif_tool_menus() {
    }

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "mio_icif");

    /**
     * IMenuTypeExtension.create passes the opening packet's buffer to the constructor, so the
     * client copy is built from what the server wrote.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CropAnalyzerMenu>> CROP_ANALYZER_MENU =
            MENUS.register("crop_analyzer", () -> IMenuTypeExtension.create(CropAnalyzerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<mio_icif_od_scanner_menu>> OD_SCANNER_MENU =
            MENUS.register("od_scanner", () -> IMenuTypeExtension.create(mio_icif_od_scanner_menu::new));

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
