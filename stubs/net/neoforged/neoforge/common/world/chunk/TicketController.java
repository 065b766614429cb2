// Stand-in for NeoForge's TicketController: forces chunks loaded with tickets owned by a block position.
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class TicketController {
    private final ResourceLocation id;
    boolean registered;

    public TicketController(ResourceLocation id) { this.id = id; }

    /**
     * Adds or removes the ticket the owner holds on the chunk; a ticking ticket also lets the chunk
     * tick. Returns whether the tickets changed.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalStateException("Ticket controller " + id + " is not registered");
        return level.forceChunkTicket(this, owner, chunkX, chunkZ, add, ticking);
    }
}
