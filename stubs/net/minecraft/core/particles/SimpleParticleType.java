// Stand-in for Minecraft's SimpleParticleType: a particle kind without options, registered as its own type.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions, ParticleType<SimpleParticleType> {}
