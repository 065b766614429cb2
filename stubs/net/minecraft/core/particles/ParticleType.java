// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

public interface ParticleType<T extends ParticleOptions> {}
