// Stand-in for Minecraft's ServerLevel: a server dimension; each tick advances game and day time and ticks its entities (through the guarded tick) and the block entities of ticking chunks. Keeps its saved data and the chunk tickets that force chunks loaded, and its chunk source with timed tickets.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.world.chunk.TicketController;

public class ServerLevel extends Level {
    /** Chunks within this many of chunk (0, 0) stay loaded and ticking, as the spawn chunks do. */
    public static final int SPAWN_CHUNK_RADIUS = 10;
    /** Chunks within this many of a player's chunk load and tick. */
    public static final int SIMULATION_DISTANCE = 10;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    /** A ticket a controller holds on a chunk for an owner position. */
    private record Ticket(TicketController controller, BlockPos owner, boolean ticking) {}

    private final Map<Long, Set<Ticket>> tickets = new HashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** Refused under the server's spawn protection and outside the world border. */
    @Override
    public boolean mayInteract(net.minecraft.world.entity.player.Player player, BlockPos pos) {
        return !server.isUnderSpawnProtection(this, pos, player) && getWorldBorder().isWithinBounds(pos);
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }

    /** The entity with the UUID in this level, or null. */
    public Entity getEntity(java.util.UUID id) {
        for (Entity e : getEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /** The players in this level. */
    public java.util.List<ServerPlayer> players() {
        return getEntities().stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(ServerPlayer.class::cast).toList();
    }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    /** Particles are drawn by clients only: returns how many players they were sent to. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Every entity that is a player counts, at any distance, unlike Minecraft, which counts
        // only players within 32 blocks.
        return (int) getEntities().stream().filter(Player.class::isInstance).count();
    }

    /** The host's part of NeoForge's TicketController: adds or removes one ticket; returns whether anything changed. */
    public boolean forceChunkTicket(TicketController controller, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        Ticket ticket = new Ticket(controller, owner.immutable(), ticking);
        if (add) return tickets.computeIfAbsent(chunk, k -> new HashSet<>()).add(ticket);
        Set<Ticket> held = tickets.get(chunk);
        if (held == null || !held.remove(ticket)) return false;
        if (held.isEmpty()) tickets.remove(chunk);
        return true;
    }

    private boolean nearSpawnOrPlayer(int chunkX, int chunkZ) {
        if (Math.max(Math.abs(chunkX), Math.abs(chunkZ)) <= SPAWN_CHUNK_RADIUS) return true;
        for (Entity e : getEntities()) {
            if (e instanceof Player p && !p.isRemoved()) {
                BlockPos at = p.blockPosition();
                if (Math.max(Math.abs((at.getX() >> 4) - chunkX), Math.abs((at.getZ() >> 4) - chunkZ)) <= SIMULATION_DISTANCE) return true;
            }
        }
        return false;
    }

    /** Loaded: near spawn or a player, or held by any ticket. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        return nearSpawnOrPlayer(cx, cz) || tickets.containsKey(ChunkPos.asLong(cx, cz));
    }

    /** Ticking: near spawn or a player, or held by a ticking ticket. */
    @Override
    public boolean shouldTickBlocksAt(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        if (nearSpawnOrPlayer(cx, cz)) return true;
        Set<Ticket> held = tickets.get(ChunkPos.asLong(cx, cz));
        return held != null && held.stream().anyMatch(Ticket::ticking);
    }


    /** Players are ticked by the server after the levels, as their connections are. */
    public void tick() {
        gameTime++;
        // Advances every tick here; Minecraft holds it when the daylight-cycle game rule is off.
        dayTime++;
        // Every entity ticks wherever it stands, unlike Minecraft, which ticks only those in
        // ticking chunks.
        for (Entity e : getEntities()) {
            if (e.isRemoved()) entities.remove(e);
            else if (!(e instanceof Player)) guardEntityTick(Entity::tick, e);
        }
        tickBlockEntities();
    }
}
