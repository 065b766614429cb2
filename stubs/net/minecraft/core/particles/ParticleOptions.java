// Stand-in for Minecraft's ParticleOptions: a kind of particle to send.
package net.minecraft.core.particles;

public interface ParticleOptions {}
