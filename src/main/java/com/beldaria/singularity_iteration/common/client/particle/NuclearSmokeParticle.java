/*
 * A client particle for a nuclear blast's cloud. One constructor builds every puff, and the four
 * providers differ only in the grey shade they pass and in the glow flag. The constructor chooses
 * lifetime, gravity, colour and starting size from that flag. Each tick then recomputes the
 * sprite, size and alpha from age over lifetime, and getLightColor keeps the glow fully lit
 * whatever the light around it.
 */
package com.beldaria.singularity_iteration.common.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A puff of a nuclear blast's cloud: it drifts with the motion it is given, rises slowly, swells and fades out over
 * its life. The dark, medium and light shades make the cloud's layers; the glow is its hot, self-lit core.
 */
public class NuclearSmokeParticle extends TextureSheetParticle {
    /**
     * Animated frames; the frame is picked from age when the particle is created and again every
     * tick.
     */
    private final SpriteSet sprites;
    private final boolean glow;
    /**
     * Size at age 0, kept so that tick scales from a fixed base instead of compounding on
     * quadSize.
     */
    private final float startSize;

    NuclearSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                         SpriteSet sprites, float shade, boolean glow) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.glow = glow;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Smoke lingers for several seconds; the glow burns out quickly.
        this.lifetime = glow ? 20 + level.random.nextInt(10) : 80 + level.random.nextInt(40);
        // The base particle multiplies the motion by this factor each tick, so the drift it was
        // given slows gradually.
        this.friction = 0.96F;
        this.gravity = glow ? 0.0F : -0.01F; // smoke rises
        if (glow) {
            this.rCol = 1.0F;
            this.gCol = 0.7F;
            this.bCol = 0.3F;
        } else {
            // Equal channels give a neutral grey; the providers pass 0.2, 0.45 or 0.7.
            this.rCol = shade;
            this.gCol = shade;
            this.bCol = shade;
        }
        // Smoke starts between 2.0 and 3.0, since nextFloat is below 1; the glow starts at 1.5.
        this.startSize = glow ? 1.5F : 2.0F + level.random.nextFloat();
        this.quadSize = startSize;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick removes the particle once its age reaches lifetime, so stop before updating a
        // dead one.
        if (!isAlive()) return;
        setSpriteFromAge(sprites);
        // The fraction of life used, from 0 to 1; with a lifetime of 100, age 75 gives 0.75, so
        // quadSize is 1.75 times startSize and alpha is 0.5.
        float life = (float) age / lifetime;
        // Swells to twice its size and fades over the second half of its life.
        quadSize = startSize * (1.0F + life);
        alpha = life < 0.5F ? 1.0F : 2.0F * (1.0F - life);
    }

    @Override
    protected int getLightColor(float partialTick) {
        // 0xF000F0 is full block and sky light packed together, so the glow stays bright in the
        // dark.
        return glow ? 0xF000F0 : super.getLightColor(partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet, so the alpha fade set in tick shows.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class DarkProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public DarkProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new NuclearSmokeParticle(level, x, y, z, xd, yd, zd, sprites, 0.2F, false);
        }
    }

    public static class MediumProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public MediumProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new NuclearSmokeParticle(level, x, y, z, xd, yd, zd, sprites, 0.45F, false);
        }
    }

    public static class LightProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public LightProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new NuclearSmokeParticle(level, x, y, z, xd, yd, zd, sprites, 0.7F, false);
        }
    }

    public static class GlowProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public GlowProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The glow branch ignores the 1.0 shade and sets its own orange colour.
            return new NuclearSmokeParticle(level, x, y, z, xd, yd, zd, sprites, 1.0F, true);
        }
    }
}
