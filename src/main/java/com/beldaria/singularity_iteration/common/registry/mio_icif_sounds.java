package com.beldaria.singularity_iteration.common.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's sound events (the sounds themselves are resources). */
public final class mio_icif_sounds {
    private mio_icif_sounds() {
    }

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "mio_icif");

    /** Played when an armory job (a blueprint build) completes. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_COMPLETE = sound("armory_complete");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String path) {
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("mio_icif", path)));
    }

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
