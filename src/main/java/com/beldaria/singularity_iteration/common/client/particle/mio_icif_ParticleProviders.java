/*
 * Registers client-side particle providers on the mod event bus during the particle provider
 * event. Each of the four nuclear particle types is bound to its own provider class from
 * NuclearSmokeParticle, so the game can build those particles from their sprites.
 */
package com.beldaria.singularity_iteration.common.client.particle;

import com.beldaria.singularity_iteration.common.particle.mio_icif_Particles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "mio_icif", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class mio_icif_ParticleProviders {

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet passes each provider constructor the sprite set loaded for that
        // particle type, so the three smoke shades and the glow each get sprites from their own
        // definition.
        event.registerSpriteSet(mio_icif_Particles.NUCLEAR_SMOKE_DARK.get(), NuclearSmokeParticle.DarkProvider::new);
        event.registerSpriteSet(mio_icif_Particles.NUCLEAR_SMOKE_MEDIUM.get(), NuclearSmokeParticle.MediumProvider::new);
        event.registerSpriteSet(mio_icif_Particles.NUCLEAR_SMOKE_LIGHT.get(), NuclearSmokeParticle.LightProvider::new);
        event.registerSpriteSet(mio_icif_Particles.NUCLEAR_GLOW.get(), NuclearSmokeParticle.GlowProvider::new);
    }
}
