/*
 * Registers four particle types under the mod's namespace through one deferred register. The
 * holders below stay unresolved until register attaches that register to the mod event bus.
 */
package com.beldaria.singularity_iteration.common.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's particle types: the three shades of a nuclear blast's smoke and its glow. The client binds each to a
 * sprite provider (client/particle/mio_icif_ParticleProviders).
 */
public final class mio_icif_Particles {
    private mio_icif_Particles() {
    }

    /**
     * Entries are queued here as the static fields below initialise. That always happens before
     * register can run, because register lives in the same class.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "mio_icif");

    /**
     * The false argument means these types do not override the client's particle limiter, so
     * distance and particle settings can still drop them.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NUCLEAR_SMOKE_DARK =
            PARTICLES.register("nuclear_smoke_dark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NUCLEAR_SMOKE_MEDIUM =
            PARTICLES.register("nuclear_smoke_medium", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NUCLEAR_SMOKE_LIGHT =
            PARTICLES.register("nuclear_smoke_light", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NUCLEAR_GLOW =
            PARTICLES.register("nuclear_glow", () -> new SimpleParticleType(false));

    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
