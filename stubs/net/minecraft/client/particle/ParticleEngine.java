// Stand-in for Minecraft's ParticleEngine: the particle providers by type, each made from its sprite set (particles are not run here).
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    /** A provider made from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The type's sprites: its frames, spread evenly over a particle's life (the stand-in loads no sprite files; one frame a type). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create((age, lifetime) -> 0));
    }
}
