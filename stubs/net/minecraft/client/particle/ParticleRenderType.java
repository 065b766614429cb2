// Stand-in for Minecraft's ParticleRenderType: the sheet a particle is batched into.
package net.minecraft.client.particle;

public enum ParticleRenderType { PARTICLE_SHEET_OPAQUE, PARTICLE_SHEET_TRANSLUCENT }
