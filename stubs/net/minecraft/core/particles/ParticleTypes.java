// Stand-in for Minecraft's ParticleTypes: the vanilla particles the project sends.
package net.minecraft.core.particles;

/**
 * None of these is registered in BuiltInRegistries.PARTICLE_TYPE, unlike Minecraft, so that
 * registry gives no id for them.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType WAX_ON = new SimpleParticleType(false);
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType(false);
    public static final SimpleParticleType END_ROD = new SimpleParticleType(false);
    public static final SimpleParticleType SPLASH = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    public static final SimpleParticleType FLASH = new SimpleParticleType(false);
    public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType(false);
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType(false);
}
