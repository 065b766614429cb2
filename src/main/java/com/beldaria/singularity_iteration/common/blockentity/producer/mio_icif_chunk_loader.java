/*
 * Each server tick an unparked loader works out from ChunkLoaderPolicy how many chunks it may
 * hold, pays EU for them and holds force-load tickets through OwnedChunkTickets for that many
 * chunks in rings around itself. The list held and the flag heldTicking record which tickets exist
 * and of what kind; both are saved, so later diffs work from the same state. A loader that parks
 * releases everything and stays idle until adoptWakeTicket. Whenever the number of held chunks
 * drops, the policy is told through budgetFreed.
 */
package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.energy.ChunkLoaderPolicy;
import com.beldaria.singularity_iteration.common.energy.OwnedChunkTickets;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractEnergyBlockEntity;
import com.beldaria.singularity_iteration.core.runtime.energy.engine.EnergyAmount;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 区块加载器：在 {@link ChunkLoaderPolicy} 的限制内，以自身区块为中心向外一圈圈保持区块加载，
 * 每个区块每 tick 消耗 euPerChunk EU。被关闭、超出限额或主人离线过久时释放全部区块并停车，
 * 由策略在条件变化时唤醒（{@link #adoptWakeTicket}）。
 */
public class mio_icif_chunk_loader extends AbstractEnergyBlockEntity {
    public static final long CAPACITY = 10_000L;
    public static final long MAX_RECEIVE = 128L;
    /** Status codes reported to the policy. */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_POWER = 2;
    public static final int STATUS_PARKED = 3;

    @Nullable
    private UUID owner;
    private String ownerName = "";
    /** Game time the owner was last seen online. */
    private long ownerSeen;
    private boolean parked;
    /**
     * Holds 0 after a load of an unparked loader until the next update sets it.
     */
    private int status;
    /** Chunks this loader holds a ticket for (ChunkPos longs), and whether those tickets tick. */
    private final List<Long> held = new ArrayList<>();
    /**
     * force reads this flag for the kind of ticket to add or remove, so it must match the tickets
     * already in held.
     */
    private boolean heldTicking;
    /** Fraction of an EU owed from earlier ticks. */
    private double owed;

    public mio_icif_chunk_loader(BlockPos pos, BlockState state) {
        super(pos, state, mio_icif_block_entities.CHUNK_LOADER_ENTITY_TYPE.get(), CAPACITY, MAX_RECEIVE, 0L, CableTier.MV);
    }

    /** The player who placed the loader owns it; their budget pays for its chunks. */
    public void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getScoreboardName();
        // The offline timer starts counting from the moment of placement.
        ownerSeen = player.level().getGameTime();
        setChanged();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, mio_icif_chunk_loader loader) {
        // Client-side copies and parked loaders do nothing here; a parked loader only runs again
        // after adoptWakeTicket clears parked.
        if (level instanceof ServerLevel server && !loader.parked) {
            loader.update(server);
        }
    }

    /**
     * The policy woke this loader and force-loaded its own chunk with a ticket of the given kind.
     * The loader takes that ticket over and checks the policy again; a loader that may still not
     * run parks itself again and refuses.
     */
    public boolean adoptWakeTicket(boolean ticking) {
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        parked = false;
        held.clear();
        // The wake ticket on the loader's own chunk is recorded as held with the kind the policy
        // used, so the next hold keeps it or releases it like any other ticket.
        held.add(ChunkPos.asLong(worldPosition.getX() >> 4, worldPosition.getZ() >> 4));
        heldTicking = ticking;
        update(server);
        setChanged();
        // Returns false when update parked the loader again, meaning the wake was refused.
        return !parked;
    }

    private void update(ServerLevel server) {
        if (!ChunkLoaderPolicy.enabled()) {
            park(server, ChunkLoaderPolicy.Reason.CONFIG);
            return;
        }
        if (owner != null) {
            if (server.getServer().getPlayerList().getPlayer(owner) != null) {
                ownerSeen = server.getGameTime();
            } else if (ChunkLoaderPolicy.offlineMinutes() >= 0
                    && server.getGameTime() - ownerSeen > ChunkLoaderPolicy.offlineMinutes() * 1200L) {
                park(server, ChunkLoaderPolicy.Reason.OFFLINE);
                return;
            }
        }
        int grant = ChunkLoaderPolicy.maxChunksPerLoader();
        if (owner != null) {
            // use[0] is compared with the loader limit and use[1] with the chunk limit; a limit of
            // zero or less is not enforced.
            int[] use = ChunkLoaderPolicy.usage(owner, at(server));
            if (ChunkLoaderPolicy.maxLoadersPerPlayer() > 0 && use[0] >= ChunkLoaderPolicy.maxLoadersPerPlayer()) {
                grant = 0;
            } else if (ChunkLoaderPolicy.maxChunksPerPlayer() > 0) {
                // For example, with 9 chunks per loader, 20 per player and 15 already used, grant
                // is min(9, 5) = 5.
                grant = Math.min(grant, ChunkLoaderPolicy.maxChunksPerPlayer() - use[1]);
            }
        }
        if (grant <= 0) {
            park(server, ChunkLoaderPolicy.Reason.LIMIT);
            return;
        }
        // The chunks are paid for this tick before they are held.
        double cost = grant * ChunkLoaderPolicy.euPerChunk() + owed;
        // Only whole EU are debited and the fraction carries over. For example, 5 chunks at 0.3 EU
        // plus 0.4 owed gives 1.9, so 1 EU is paid and 0.9 is owed next tick.
        long whole = (long) Math.floor(cost);
        if (energyStorage.getAmount() < whole) {
            int had = held.size();
            // With too little energy the loader drops every chunk but stays unparked and keeps the
            // same ticket kind, so it tries again next tick; owed is left unchanged.
            hold(server, 0, heldTicking);
            status = STATUS_NO_POWER;
            report(server, 0);
            if (had > 0) {
                ChunkLoaderPolicy.budgetFreed(server.getServer(), owner);
            }
            return;
        }
        energyStorage.scexDebit(EnergyAmount.of(whole));
        owed = cost - whole;
        int before = held.size();
        hold(server, grant, ChunkLoaderPolicy.randomTicks());
        status = STATUS_LOADING;
        report(server, grant);
        // The budget is signalled only when fewer chunks are held than before, for example when
        // grant falls from 9 to 5.
        if (held.size() < before) {
            ChunkLoaderPolicy.budgetFreed(server.getServer(), owner);
        }
    }

    /** Holds tickets for the first {@code count} chunks around the loader, ring by ring, and no others. */
    private void hold(ServerLevel server, int count, boolean ticking) {
        List<Long> wanted = around(count);
        if (ticking != heldTicking) {
            // Tickets of the other kind are all replaced.
            release(server);
            heldTicking = ticking;
        }
        // The loop runs over a copy because held shrinks inside it. Since chunk is a Long, remove
        // takes it as a value, not an index.
        for (Long chunk : List.copyOf(held)) {
            if (!wanted.contains(chunk)) {
                force(server, chunk, false);
                held.remove(chunk);
            }
        }
        for (Long chunk : wanted) {
            if (!held.contains(chunk)) {
                force(server, chunk, true);
                held.add(chunk);
            }
        }
        setChanged();
    }

    private List<Long> around(int count) {
        int cx = worldPosition.getX() >> 4, cz = worldPosition.getZ() >> 4;
        List<Long> out = new ArrayList<>();
        // Ring 0 is the loader's own chunk and ring r is the edge of the square r chunks out,
        // scanned row by row. For count 5 this gives (0,0), then (-1,-1), (0,-1), (1,-1) and
        // (-1,0) as offsets. A count of 0 returns an empty list.
        for (int ring = 0; out.size() < count; ring++) {
            for (int dz = -ring; dz <= ring && out.size() < count; dz++) {
                for (int dx = -ring; dx <= ring && out.size() < count; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) {
                        out.add(ChunkPos.asLong(cx + dx, cz + dz));
                    }
                }
            }
        }
        return out;
    }

    private void force(ServerLevel server, long chunk, boolean add) {
        OwnedChunkTickets.CONTROLLER.forceChunk(server, worldPosition, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), add, heldTicking);
    }

    private void release(ServerLevel server) {
        // Removes tickets of the current heldTicking kind, so hold calls this before it changes
        // the flag.
        for (Long chunk : held) {
            force(server, chunk, false);
        }
        held.clear();
    }

    private void park(ServerLevel server, ChunkLoaderPolicy.Reason reason) {
        boolean had = !held.isEmpty();
        release(server);
        parked = true;
        status = STATUS_PARKED;
        // The ledger entry is dropped and the loader is registered with the policy as parked for
        // this reason, which is how adoptWakeTicket can later be called.
        ChunkLoaderPolicy.forget(at(server));
        ChunkLoaderPolicy.park(server, worldPosition, owner, reason);
        if (had) {
            ChunkLoaderPolicy.budgetFreed(server.getServer(), owner);
        }
        setChanged();
    }

    private void report(ServerLevel server, int granted) {
        ChunkLoaderPolicy.report(new ChunkLoaderPolicy.Entry(at(server), owner, ownerName, granted,
                ChunkLoaderPolicy.maxChunksPerLoader(), status));
    }

    private GlobalPos at(ServerLevel server) {
        return GlobalPos.of(server.dimension(), worldPosition);
    }

    /** The loader block was removed: its tickets, ledger entry and parking place go with it. */
    public void onBroken() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        boolean had = !held.isEmpty();
        release(server);
        ChunkLoaderPolicy.forget(at(server));
        ChunkLoaderPolicy.unpark(server, worldPosition);
        if (had) {
            ChunkLoaderPolicy.budgetFreed(server.getServer(), owner);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        tag.putString("OwnerName", ownerName);
        tag.putLong("OwnerSeen", ownerSeen);
        tag.putBoolean("Parked", parked);
        tag.putLongArray("Held", held.stream().mapToLong(Long::longValue).toArray());
        tag.putBoolean("HeldTicking", heldTicking);
        tag.putDouble("Owed", owed);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without a stored owner the loader is ownerless, and update then skips the offline check
        // and the per-player limits.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        ownerSeen = tag.getLong("OwnerSeen");
        parked = tag.getBoolean("Parked");
        status = parked ? STATUS_PARKED : 0;
        held.clear();
        // Restoring held lets the next hold diff against the tickets recorded before saving
        // instead of adding them again.
        for (long chunk : tag.getLongArray("Held")) {
            held.add(chunk);
        }
        heldTicking = tag.getBoolean("HeldTicking");
        owed = tag.getDouble("Owed");
    }
}
