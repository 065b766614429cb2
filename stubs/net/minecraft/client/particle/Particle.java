// Stand-in for Minecraft's Particle: a client-side particle's position, motion, colour, age and lifetime, moved each tick (nothing is drawn; no block collision).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float gravity;
    protected float friction = 0.98F;
    protected int age;
    protected int lifetime;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        // Fixed at 20 ticks; the game gives each particle a random lifetime.
        this.lifetime = 20;
    }

    /** Ages the particle, ends it at its lifetime, and moves it by its motion under gravity and friction. */
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    /** The packed block and sky light the particle is drawn with; the stand-in has no light engine: full daylight. */
    protected int getLightColor(float partialTick) { return 0xF00000; }

    public abstract ParticleRenderType getRenderType();
}
