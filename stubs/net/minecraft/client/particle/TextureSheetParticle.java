// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one camera-facing quad of a sprite from its set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.2F;
    protected int sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** Steps through the set's frames as the particle ages. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (isAlive()) sprite = sprites.get(age, lifetime);
    }
}
