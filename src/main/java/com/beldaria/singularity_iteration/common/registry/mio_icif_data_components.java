/*
 * Registers six item data component types under the mio_icif namespace through one deferred
 * register, whose entries reach the game registry only after register attaches it to the mod event
 * bus. Each type gets a codec so its value is saved with the item stack. All of them except the
 * installed-units type also get a stream codec, so their values travel with the stack when it is
 * sent to clients. The holders cannot resolve before that registration runs, so code should read
 * them through get at play time, not while classes are loading.
 */
package com.beldaria.singularity_iteration.common.registry;

import com.beldaria.singularity_iteration.common.item.component.FuelRodDurability;
import com.beldaria.singularity_iteration.common.item.component.ReactorComponentData;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitPalette;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's item data components: the state a reactor component carries between cycles.
 */
public final class mio_icif_data_components {
    private mio_icif_data_components() {
    }

    /**
     * Every entry added here is created under the mio_icif namespace; for example,
     * reactor_component_data becomes mio_icif:reactor_component_data.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "mio_icif");

    /**
     * The builder supplier runs only when the registry event fires, not when this class loads.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ReactorComponentData>> REACTOR_COMPONENT_DATA =
            DATA_COMPONENTS.register("reactor_component_data", () -> DataComponentType.<ReactorComponentData>builder()
                    .persistent(ReactorComponentData.CODEC).networkSynchronized(ReactorComponentData.STREAM_CODEC).build());

    /**
     * This uses the same persistent-plus-synced pattern as the reactor data, so a durability value
     * written on the server is part of the stack the client receives.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<FuelRodDurability>> FUEL_ROD_DURABILITY =
            DATA_COMPONENTS.register("fuel_rod_durability", () -> DataComponentType.<FuelRodDurability>builder()
                    .persistent(FuelRodDurability.CODEC).networkSynchronized(FuelRodDurability.STREAM_CODEC).build());

    /** The frame core a suit piece carries, by id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SUIT_CORE =
            DATA_COMPONENTS.register("suit_core", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    /**
     * The palette is saved and synced with its own pair of codecs; a change to either codec alters
     * how existing saved stacks decode.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SuitPalette>> SUIT_PALETTE =
            DATA_COMPONENTS.register("suit_palette", () -> DataComponentType.<SuitPalette>builder()
                    .persistent(SuitPalette.CODEC).networkSynchronized(SuitPalette.STREAM_CODEC).build());

    /** The units installed on a suit piece. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SuitModules.Installed>> SUIT_MODULES =
            DATA_COMPONENTS.register("suit_modules", () -> DataComponentType.<SuitModules.Installed>builder()
                    .persistent(SuitModules.Installed.CODEC).build());

    /** The synergy links of a quantum piece, as unit-key pairs; read on the client for the HUD and the entanglement screen. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> SUIT_LINKS =
            DATA_COMPONENTS.register("suit_links", () -> DataComponentType.<List<String>>builder()
                    .persistent(Codec.STRING.listOf()).networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())).build());

    /**
     * Call this once, during mod construction, with the mod event bus; without it none of the
     * holders above are ever bound.
     */
    public static void register(IEventBus modBus) {
        DATA_COMPONENTS.register(modBus);
    }
}
