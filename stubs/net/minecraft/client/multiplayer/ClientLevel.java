// Stand-in for Minecraft's ClientLevel: the client's view of the server level it plays in (the same world in one JVM, where the client's own player is seen as its local player), the particles added to it and the sounds it plays for this client alone.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server);
        this.server = server;
    }

    /** The entities found, the client's own player among them as its local player (its server copy stands in the shared level). */
    @Override
    public <T extends net.minecraft.world.entity.Entity> java.util.List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB area,
                                                                                    java.util.function.Predicate<? super T> filter) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        java.util.List<T> found = new java.util.ArrayList<>();
        for (T e : super.getEntitiesOfClass(type, area, e -> true)) {
            Object seen = e == mc.getServerPlayer() && mc.player != null ? mc.player : e;
            if (type.isInstance(seen) && filter.test(type.cast(seen))) found.add(type.cast(seen));
        }
        return found;
    }

    /** As many particles as the particle engine holds; the oldest go first. */
    private static final int MAX_PARTICLES = 16384;
    private final java.util.ArrayDeque<net.minecraft.core.particles.ParticleOptions> particles = new java.util.ArrayDeque<>();

    /** The particle is kept, not drawn, so what an effect spawned can be read back. */
    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (particles.size() == MAX_PARTICLES) particles.removeFirst();
        particles.addLast(particle);
    }

    /** The particles added, oldest first; clearing it starts a new count. */
    public java.util.Deque<net.minecraft.core.particles.ParticleOptions> particles() { return particles; }

    @Override public long getGameTime() { return server.getGameTime(); }
    /** The players in the level the client sees. */
    public java.util.List<net.minecraft.world.entity.player.Player> players() {
        return getEntitiesOfClass(net.minecraft.world.entity.player.Player.class, new net.minecraft.world.phys.AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7));
    }
    /** In a single-player game the client's recipes are the integrated server's. */
    @Override public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    /** A sound heard only on this client, through its sound manager. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        // The distanceDelay flag is ignored, so the sound always plays at once; the game delays a
        // far sound by its distance.
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
