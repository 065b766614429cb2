// Stand-in for Minecraft's SimpleParticleType: a particle kind without options, registered as its own type.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions, ParticleType<SimpleParticleType> {
    /** overrideLimiter: whether the particle setting may drop it (nothing is drawn here, so it is not kept). */
    public SimpleParticleType(boolean overrideLimiter) {}
}
