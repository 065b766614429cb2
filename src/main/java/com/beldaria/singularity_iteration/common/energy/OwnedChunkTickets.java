package com.beldaria.singularity_iteration.common.energy;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * The chunk tickets of the mod's chunk loaders. Each ticket is owned by the loader's block
 * position, so a loader releases exactly the tickets it took.
 */
public final class OwnedChunkTickets {
    private OwnedChunkTickets() {}

    /**
     * One controller serves every loader of the mod. Its id must stay fixed and unique, since
     * tickets are registered under it.
     */
    public static final TicketController CONTROLLER =
            new TicketController(ResourceLocation.fromNamespaceAndPath("mio_icif", "chunk_loader"));

    /** The controller must be registered before any level loads, or forcing a chunk fails. */
    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }
}
