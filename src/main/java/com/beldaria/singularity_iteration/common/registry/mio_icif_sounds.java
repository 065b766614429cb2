/*
 * Declares the mod's sound events through a deferred register; each event is built by the sound
 * helper from an upper-case constant name. The helper lowers the name with the root locale and
 * uses the result both as the registry path and as the event's location, so a constant and its
 * sound key cannot drift apart. The events are variable-range, so how far each one carries follows
 * the volume passed when it is played. Entries are added in the order the static fields
 * initialise, and no holder resolves until register attaches the deferred register to the mod
 * event bus.
 */
package com.beldaria.singularity_iteration.common.registry;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's sound events, {@code mio_icif:<lower-case name>} each. */
public final class mio_icif_sounds {
    private mio_icif_sounds() {}

    /**
     * Every call to the sound helper adds to this one register; its namespace must stay equal to
     * the one the helper passes to ResourceLocation, so that the registry id and the event
     * location match.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "mio_icif");

    /**
     * For example, sound("NANO_CAMO_ON") registers the path nano_camo_on and builds the event
     * mio_icif:nano_camo_on.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        String id = name.toLowerCase(Locale.ROOT);
        // The id is fixed now, but the supplier runs only during registration, so the SoundEvent
        // object itself is created late.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("mio_icif", id)));
    }

    // jetpack
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_ELECTRIC_LOOP = sound("JETPACK_ELECTRIC_LOOP");
    /**
     * Each constant name must stay unique after lowering, because two registrations with the same
     * path in one deferred register clash.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_ADVANCED_LOOP = sound("JETPACK_ADVANCED_LOOP");
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_IONIC_LOOP = sound("JETPACK_IONIC_LOOP");
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_IGNITE = sound("JETPACK_IGNITE");
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_SHUTDOWN = sound("JETPACK_SHUTDOWN");
    // nano suit and frame cores
    public static final DeferredHolder<SoundEvent, SoundEvent> CORE_DISCHARGE = sound("CORE_DISCHARGE");
    /**
     * The lower-cased path, here nano_camo_off, is the key the game looks up in the mod's sound
     * definitions, so the asset side must use that exact name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_CAMO_OFF = sound("NANO_CAMO_OFF");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_CAMO_ON = sound("NANO_CAMO_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_DASH = sound("NANO_DASH");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_DENIED = sound("NANO_DENIED");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_EMP = sound("NANO_EMP");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_HF_SYNC = sound("NANO_HF_SYNC");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_MESH_HIT = sound("NANO_MESH_HIT");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_MESH_ON = sound("NANO_MESH_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_OVERHEAT = sound("NANO_OVERHEAT");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_REBOUND = sound("NANO_REBOUND");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_RECON = sound("NANO_RECON");
    public static final DeferredHolder<SoundEvent, SoundEvent> NANO_REPAIR = sound("NANO_REPAIR");
    // quantum suit
    public static final DeferredHolder<SoundEvent, SoundEvent> COMBO = sound("COMBO");
    /**
     * On and off pairs such as DILATION_ON and DILATION_OFF are separate events, so each state
     * change carries its own sound.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DECOHERENCE = sound("DECOHERENCE");
    public static final DeferredHolder<SoundEvent, SoundEvent> DILATION_OFF = sound("DILATION_OFF");
    public static final DeferredHolder<SoundEvent, SoundEvent> DILATION_ON = sound("DILATION_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIELD_CATCH = sound("FIELD_CATCH");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIELD_OFF = sound("FIELD_OFF");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIELD_ON = sound("FIELD_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> LINK_OFF = sound("LINK_OFF");
    public static final DeferredHolder<SoundEvent, SoundEvent> LINK_ON = sound("LINK_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> PHASE_OFF = sound("PHASE_OFF");
    public static final DeferredHolder<SoundEvent, SoundEvent> PHASE_ON = sound("PHASE_ON");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUANTUM_BLINK = sound("QUANTUM_BLINK");
    public static final DeferredHolder<SoundEvent, SoundEvent> QUANTUM_RECALL = sound("QUANTUM_RECALL");
    public static final DeferredHolder<SoundEvent, SoundEvent> RESONANCE_BURST = sound("RESONANCE_BURST");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOLLEY_IMPACT = sound("VOLLEY_IMPACT");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOLLEY_ORDER = sound("VOLLEY_ORDER");
    // armory, wingmen and the command wheel
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_COMPLETE = sound("ARMORY_COMPLETE");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_FLYBY = sound("ARMORY_FLYBY");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_HATCH = sound("ARMORY_HATCH");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_LATCH = sound("ARMORY_LATCH");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_LAUNCH = sound("ARMORY_LAUNCH");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMORY_SEAL = sound("ARMORY_SEAL");
    public static final DeferredHolder<SoundEvent, SoundEvent> ORDER_ACK = sound("ORDER_ACK");
    public static final DeferredHolder<SoundEvent, SoundEvent> PHOTON_BARRIER = sound("PHOTON_BARRIER");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHEEL_OPEN = sound("WHEEL_OPEN");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHEEL_SELECT = sound("WHEEL_SELECT");
    public static final DeferredHolder<SoundEvent, SoundEvent> WINGMAN_BOOST = sound("WINGMAN_BOOST");
    public static final DeferredHolder<SoundEvent, SoundEvent> WINGMAN_LOCK = sound("WINGMAN_LOCK");
    // visor, holo table and screens
    public static final DeferredHolder<SoundEvent, SoundEvent> FCS_LOCK = sound("FCS_LOCK");
    /**
     * HOLO_OPEN and HOLO_CLOSE follow the same paired pattern: two registrations and two asset
     * keys, holo_close and holo_open.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLO_CLOSE = sound("HOLO_CLOSE");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLO_OPEN = sound("HOLO_OPEN");
    public static final DeferredHolder<SoundEvent, SoundEvent> UI_CLICK = sound("UI_CLICK");
    public static final DeferredHolder<SoundEvent, SoundEvent> VISOR_BOOT = sound("VISOR_BOOT");

    /**
     * Call this once with the mod event bus; until then every holder above is unbound and playing
     * it cannot resolve a SoundEvent.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
