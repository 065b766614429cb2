// Stand-in for Minecraft's ServerChunkCache: a server level's chunks and its chunk tickets by type, a timed ticket dropping out once its ticks run out.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {}

    private final ServerLevel level;
    /** Each ticket with the game time it lapses at, or -1 when it lasts until removed. */
    private final Map<Ticket, Long> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        super(level);
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.put(new Ticket(type, pos, distance, key), type.timeout() > 0 ? level.getGameTime() + type.timeout() : -1L);
    }

    /** Whether a live ticket of the type holds the chunk (within its distance). */
    public boolean hasTicket(TicketType<?> type, ChunkPos pos) {
        long now = level.getGameTime();
        tickets.values().removeIf(until -> until >= 0 && until <= now);
        for (Ticket t : tickets.keySet()) {
            if (t.type() == type && Math.max(Math.abs(t.pos().x - pos.x), Math.abs(t.pos().z - pos.z)) <= t.distance()) return true;
        }
        return false;
    }
}
