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

    public static final DeferredHolder<MenuType<?>, MenuType<CropAnalyzerMenu>> CROP_ANALYZER_MENU =
            MENUS.register("crop_analyzer", () -> IMenuTypeExtension.create(CropAnalyzerMenu::new));

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
