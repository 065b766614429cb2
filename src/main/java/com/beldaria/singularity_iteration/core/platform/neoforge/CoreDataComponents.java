/*
 * Registers the core's item data components in the "mio_icif" namespace through a deferred
 * register, which has to be attached to the mod event bus before registration runs. Both
 * components are persistent, so their values are saved with the stack through their codecs: the
 * battery energy as a record with one long field, and the switched-off armour feature keys as a
 * list of strings.
 */
package com.beldaria.singularity_iteration.core.platform.neoforge;

import com.beldaria.singularity_iteration.core.api.item.BatteryEnergy;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Data components of the core: the energy a battery stack holds.
 */
public final class CoreDataComponents {
    private CoreDataComponents() {}

    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "mio_icif");

    /**
     * The supplier builds the component type only when the register fires, not when this class
     * loads.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BatteryEnergy>> BATTERY_ENERGY =
            DATA_COMPONENTS.register("battery_energy", () -> DataComponentType.<BatteryEnergy>builder().persistent(BatteryEnergy.CODEC).build());

    /** The feature toggles an armour piece has switched off. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<java.util.List<String>>> ARMOR_FEATURES_OFF =
            DATA_COMPONENTS.register("armor_features_off", () -> DataComponentType.<java.util.List<String>>builder()
                    .persistent(com.mojang.serialization.Codec.STRING.listOf()).build());

    /**
     * Call once with the mod bus while the mod is constructed; until then the holders above are
     * not bound.
     */
    public static void register(IEventBus modBus) {
        DATA_COMPONENTS.register(modBus);
    }
}
