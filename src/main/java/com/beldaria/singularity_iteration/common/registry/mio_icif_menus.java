/*
 * Registers seven machine menu types through one deferred register that register attaches to the
 * mod event bus. Each type is made by IMenuTypeExtension.create, whose factory receives the window
 * id, the player inventory and the extra buffer sent when the menu opens. The creative generator
 * and industrial workbench are built by constructor references that take all three arguments. The
 * other factories ignore the buffer and build from the id and inventory alone. The two coolant
 * injector types share one menu class and tell themselves apart by passing their own holder's type
 * into it.
 */
package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSemifluidGeneratorMenu;
import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSolarPanelMenu;
import com.beldaria.singularity_iteration.common.menu.generator.CreativeGeneratorMenu;
import com.beldaria.singularity_iteration.common.menu.generator.DieselGeneratorMenu;
import com.beldaria.singularity_iteration.common.menu.producer.IndustrialWorkbenchMenu;
import com.beldaria.singularity_iteration.common.menu.producer.ReactorCoolantInjectorMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's machine menu types; each client copy is built from the buffer its block entity writes.
 */
public final class mio_icif_menus {
    private mio_icif_menus() {
    }

    /**
     * Entries created here become mio_icif:<name>; for example, diesel_generator becomes
     * mio_icif:diesel_generator.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "mio_icif");

    public static final DeferredHolder<MenuType<?>, MenuType<CreativeGeneratorMenu>> CREATIVE_GENERATOR_MENU_TYPE =
            MENUS.register("creative_generator", () -> IMenuTypeExtension.create(CreativeGeneratorMenu::new));

    /**
     * The buffer argument is dropped here, so nothing the server writes into the opening buffer
     * reaches this menu's constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AdvancedSolarPanelMenu>> ADVANCED_SOLAR_PANEL_MENU_TYPE =
            MENUS.register("advanced_solar_panel", () -> IMenuTypeExtension.create((id, inventory, buffer) -> new AdvancedSolarPanelMenu(id, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<DieselGeneratorMenu>> DIESEL_GENERATOR_MENU_TYPE =
            MENUS.register("diesel_generator", () -> IMenuTypeExtension.create((id, inventory, buffer) -> new DieselGeneratorMenu(id, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<AdvancedSemifluidGeneratorMenu>> ADVANCED_SEMIFLUID_GENERATOR_MENU_TYPE =
            MENUS.register("advanced_semifluid_generator", () -> IMenuTypeExtension.create((id, inventory, buffer) -> new AdvancedSemifluidGeneratorMenu(id, inventory)));
    public static final DeferredHolder<MenuType<?>, MenuType<IndustrialWorkbenchMenu>> INDUSTRIAL_WORKBENCH_MENU_TYPE =
            MENUS.register("industrial_workbench", () -> IMenuTypeExtension.create(IndustrialWorkbenchMenu::new));

    /**
     * The holder is read inside the lambda, which runs only when a menu is created, after the
     * register has bound this holder; reading it any earlier would find nothing.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ReactorCoolantInjectorMenu>> REDSTONE_REACTOR_COOLANT_INJECTOR_MENU_TYPE =
            MENUS.register("redstone_reactor_coolant_injector", () -> IMenuTypeExtension.create((id, inventory, buffer) ->
                    new ReactorCoolantInjectorMenu(mio_icif_menus.REDSTONE_REACTOR_COOLANT_INJECTOR_MENU_TYPE.get(), id, inventory)));

    /**
     * This is the same menu class as the redstone injector, but it is given the lapis holder's
     * type, so the menu reports the lapis type rather than the redstone one.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ReactorCoolantInjectorMenu>> LAPIS_REACTOR_COOLANT_INJECTOR_MENU_TYPE =
            MENUS.register("lapis_reactor_coolant_injector", () -> IMenuTypeExtension.create((id, inventory, buffer) ->
                    new ReactorCoolantInjectorMenu(mio_icif_menus.LAPIS_REACTOR_COOLANT_INJECTOR_MENU_TYPE.get(), id, inventory)));

    /**
     * Call this once with the mod event bus, or none of the menu types exist when a machine tries
     * to open one.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
