package com.beldaria.singularity_iteration.common.energy;

import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_chunk_loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Settings for {@code mio_icif_chunk_loader} entities, a per-owner ledger of the chunks they hold,
 * and the persisted parking list of loaders that are currently stopped.
 */
public final class ChunkLoaderPolicy {

    private ChunkLoaderPolicy() {}

    // ---- configuration (live) -----------------------------------------------------------

    private static volatile boolean enabled = true;
    /** Hard cap of the machine itself, independent of any budget. */
    private static volatile int maxChunksPerLoader = 25;
    private static volatile int maxChunksPerPlayer;
    private static volatile int maxLoadersPerPlayer;
    /** Minutes a loader survives with its owner gone. {@code -1} = forever (the default). */
    private static volatile int offlineMinutes = -1;
    /** EU cost per loaded chunk. */
    private static volatile double euPerChunk = 1.0;
    private static volatile boolean randomTicks = true;
    /** Whether only the owner may retune an owned loader. */
    private static volatile boolean ownerOnlyEdit;
    /** Incremented on every {@link #configure} call. */
    private static volatile int generation;

    /**
     * Applies a complete loader configuration.
     *
     * Values are clamped into range. Afterwards, on the server thread, loaders parked because the
     * loaders were disabled wake if they were just enabled, and loaders parked by a limit get
     * another try.
     */
    public static void configure(boolean on, int perLoader, int perPlayer, int loadersPerPlayer,
                                 int offline, double eu, boolean ticks, boolean ownerOnly) {
        // Read before the new value is written, so the server task can tell whether this call
        // switched loaders from off to on.
        final boolean wasEnabled = enabled;
        enabled         = on;
        // Clamped to 1..25 no matter what the config says; for example 40 becomes 25 and 0 becomes
        // 1.
        maxChunksPerLoader  = Math.max(1, Math.min(25, perLoader));
        // Values below zero become 0. A per-player limit counts as set only when it is non-zero
        // (see budgetFreed).
        maxChunksPerPlayer  = Math.max(0, perPlayer);
        maxLoadersPerPlayer = Math.max(0, loadersPerPlayer);
        // Anything below -1 collapses to -1, so every negative value means "forever".
        offlineMinutes  = Math.max(-1, offline);
        // NaN, infinite or negative costs fall back to the default 1.0 rather than being rejected.
        euPerChunk      = Double.isFinite(eu) && eu >= 0.0 ? eu : 1.0;
        randomTicks     = ticks;
        ownerOnlyEdit   = ownerOnly;
        generation++;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // Waking touches chunks and block entities, so it is deferred to the server thread;
            // configure itself may run on a config thread.
            server.execute(() -> {
                // CONFIG-parked loaders wake only on an off-to-on edge. Re-applying an enabled
                // config leaves them parked.
                if (on && !wasEnabled) wakeParked(server, p -> p.reason() == Reason.CONFIG);
                // The limits may have changed, so loaders held back by them get another try.
                wakeParked(server, p -> p.reason() == Reason.LIMIT);
            });
        }
    }

    public static boolean enabled()             { return enabled; }
    public static int maxChunksPerLoader()      { return maxChunksPerLoader; }
    public static int maxChunksPerPlayer()      { return maxChunksPerPlayer; }
    public static int maxLoadersPerPlayer()     { return maxLoadersPerPlayer; }
    public static int offlineMinutes()          { return offlineMinutes; }
    public static double euPerChunk()           { return euPerChunk; }
    public static boolean randomTicks()         { return randomTicks; }
    public static boolean ownerOnlyEdit()       { return ownerOnlyEdit; }
    public static int generation()              { return generation; }

    // ---- accounting (live tickets) ------------------------------------------------------

    /** One loaded loader, as last reported by the loader itself. */
    public record Entry(GlobalPos at, @Nullable UUID owner, String ownerName, int granted, int selected, int status) {}

    private static final Map<GlobalPos, Entry> LOADERS = new LinkedHashMap<>();
    private static final Map<UUID, int[]> USAGE = new HashMap<>();   // index 0: loaders, 1: chunks

    /**
     * A loader (re)announces its state. Any earlier report for the same position is replaced, and
     * an owned loader with granted chunks is counted against its owner.
     */
    public static void report(Entry entry) {
        // Removes the previous report first so its granted chunks come off the owner's totals
        // before the new ones are added. Without this, every re-report would count twice.
        forget(entry.at());
        LOADERS.put(entry.at(), entry);
        // Unowned loaders and loaders with nothing granted are recorded but never counted in
        // USAGE, and forget mirrors this exact test.
        if (entry.owner() != null && entry.granted() > 0) {
            int[] use = USAGE.computeIfAbsent(entry.owner(), k -> new int[2]);
            use[0]++;
            use[1] += entry.granted();
        }
    }

    public static void forget(GlobalPos at) {
        Entry old = LOADERS.remove(at);
        if (old != null && old.owner() != null && old.granted() > 0) {
            int[] use = USAGE.get(old.owner());
            if (use == null) return;
            use[0]--;
            use[1] -= old.granted();
            // The owner's row is dropped once the loader count reaches zero, so usage() then
            // reports 0 for that owner.
            if (use[0] <= 0) USAGE.remove(old.owner());
        }
    }

    /**
     * The owner's loaders and chunks, NOT counting the loader at {@code except}, as
     * {@code {loaders, chunks}}.
     */
    public static int[] usage(UUID owner, GlobalPos except) {
        int[] use = USAGE.get(owner);
        int loaders = use == null ? 0 : use[0];
        int chunks  = use == null ? 0 : use[1];
        Entry self = LOADERS.get(except);
        // The loader's own grant is subtracted only when it is owned by the same owner and was
        // counted; it can then re-check a larger request against the rest of the budget.
        if (self != null && owner.equals(self.owner()) && self.granted() > 0) {
            loaders--;
            chunks -= self.granted();
        }
        // Both values are clamped at 0 so an out-of-step ledger never yields a negative budget.
        return new int[] { Math.max(0, loaders), Math.max(0, chunks) };
    }

    /**
     * A copy in report order, so callers may iterate while loaders report or forget.
     */
    public static List<Entry> entries() {
        return new ArrayList<>(LOADERS.values());
    }

    // ---- parking ------------------------------------------------------------------------

    /** Why a loader is sitting in the parking list. */
    public enum Reason { CONFIG, ADMIN, OFFLINE, LIMIT }

    public record Parked(GlobalPos at, @Nullable UUID owner, Reason reason) {}

    /** Adds a loader to the persisted parking list. */
    public static void park(ServerLevel level, BlockPos pos, @Nullable UUID owner, Reason reason) {
        Parking parking = Parking.of(level.getServer());
        if (parking == null) return;
        // The position is made immutable because it becomes a map key and is persisted.
        GlobalPos at = GlobalPos.of(level.dimension(), pos.immutable());
        // Re-parking a settled entry is not a change, so the SavedData is not marked dirty for it.
        Parked old = parking.parked.get(at);
        if (old != null && old.reason() == reason && Objects.equals(old.owner(), owner)) return;
        parking.parked.put(at, new Parked(at, owner, reason));
        parking.setDirty();
    }

    public static void unpark(ServerLevel level, BlockPos pos) {
        Parking parking = Parking.of(level.getServer());
        // Only an actual removal marks the data dirty.
        if (parking != null && parking.parked.remove(GlobalPos.of(level.dimension(), pos)) != null) {
            parking.setDirty();
        }
    }

    public static List<Parked> parked(MinecraftServer server) {
        Parking parking = Parking.of(server);
        return parking == null ? List.of() : new ArrayList<>(parking.parked.values());
    }

    /**
     * Some owner just gave budget back. On a later tick, wake that owner's loaders that were parked
     * by a limit. Nothing happens for an unknown owner or when no per-player limit is set.
     */
    public static void budgetFreed(MinecraftServer server,
                                   @Nullable UUID owner) {
        // Without any per-player limit, LIMIT parking cannot be caused by budget, so nothing is
        // scheduled.
        if (owner != null && (maxChunksPerPlayer != 0 || maxLoadersPerPlayer != 0)) {
            // Queued as a task instead of run inline, so it runs after the caller has finished
            // releasing its tickets.
            server.tell(new TickTask(server.getTickCount(),
                    () -> wakeParked(server, p -> p.reason() == Reason.LIMIT && owner.equals(p.owner()))));
        }
    }

    /** Wake every parked loader the predicate selects. Returns how many actually came back. */
    public static int wakeParked(MinecraftServer server, Predicate<Parked> which) {
        int woken = 0;
        // Iterates a snapshot, because wake removes entries from the live parking map.
        for (Parked p : parked(server)) {
            if (which.test(p) && wake(server, p.at())) woken++;
        }
        return woken;
    }

    /**
     * Removes one loader from the parking list, force-loads its chunk and asks the loader to adopt
     * that ticket.
     *
     * @return {@code true} only when a chunk loader took over the ticket; otherwise the temporary
     *         ticket is released again.
     */
    public static boolean wake(MinecraftServer server, GlobalPos at) {
        ServerLevel level = server.getLevel(at.dimension());
        Parking parking = Parking.of(server);
        // The entry leaves the parking list even when the wake then fails. A loader that refuses
        // must park itself again.
        if (parking != null && parking.parked.remove(at) != null) parking.setDirty();
        if (level == null) return false;
        BlockPos pos = at.pos();
        // Block to chunk coordinates: x = -17 gives cx = -2 because the shift rounds toward
        // negative infinity.
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        // Captured once so the ticket that is added and the one that is released use the same
        // ticking flag even if configure runs in between.
        final boolean ticking = randomTicks;
        OwnedChunkTickets.CONTROLLER.forceChunk(level, pos, cx, cz, true, ticking);
        // Forces the chunk to load so the block entity can be looked up right away.
        level.getChunk(cx, cz);
        if (level.getBlockEntity(pos) instanceof mio_icif_chunk_loader selected
                && selected.adoptWakeTicket(ticking)) return true;
        // No loader there, or it refused: release the temporary ticket.
        OwnedChunkTickets.CONTROLLER.forceChunk(level, pos, cx, cz, false, ticking);
        return false;
    }

    /** The parking list, saved with the overworld. */
    static final class Parking extends SavedData {
        private static final String NAME = "mio_icif_chunk_loaders";
        final Map<GlobalPos, Parked> parked = new LinkedHashMap<>();

        @Nullable
        static Parking of(MinecraftServer server) {
            ServerLevel overworld = server.overworld();
            if (overworld == null) return null;
            // A single instance is kept in the overworld's data storage, so entries for every
            // dimension live in one file.
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Parking::new, Parking::load, null), NAME);
        }

        static Parking load(CompoundTag tag, HolderLookup.Provider registries) {
            Parking parking = new Parking();
            // Type 10 is the NBT compound tag type, so only compound entries are read.
            ListTag list = tag.getList("Parked", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                ResourceLocation dim = ResourceLocation.tryParse(entry.getString("Dim"));
                // Entries whose dimension id does not parse are skipped rather than failing the
                // whole load.
                if (dim == null) continue;
                Reason reason;
                try { reason = Reason.valueOf(entry.getString("Reason")); }
                catch (IllegalArgumentException old) { continue; }   // unknown reason: drop the entry
                GlobalPos at = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, dim),
                        BlockPos.of(entry.getLong("Pos")));
                parking.parked.put(at, new Parked(at,
                        entry.hasUUID("Owner") ? entry.getUUID("Owner") : null, reason));
            }
            return parking;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Parked p : parked.values()) {
                CompoundTag entry = new CompoundTag();
                entry.putString("Dim", p.at().dimension().location().toString());
                entry.putLong("Pos", p.at().pos().asLong());
                if (p.owner() != null) entry.putUUID("Owner", p.owner());
                entry.putString("Reason", p.reason().name());
                list.add(entry);
            }
            tag.put("Parked", list);
            return tag;
        }
    }

    /** Register the event listeners. */
    public static void install() {
        // Loaders parked while their owner was offline wake when that owner logs in.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            MinecraftServer server = event.getEntity().getServer();
            final UUID id = event.getEntity().getUUID();
            if (server != null) wakeParked(server, p -> p.reason() == Reason.OFFLINE && id.equals(p.owner()));
        });
        // Loaders parked while the loaders were disabled wake on start if they are enabled now.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            if (enabled) wakeParked(event.getServer(), p -> p.reason() == Reason.CONFIG);
        });
        // Every ledger counts one world.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            // Both ledgers are static and rebuilt from loader reports. Clearing on stop keeps one
            // world's counts from leaking into the next server in the same JVM.
            LOADERS.clear(); USAGE.clear();
        });
    }
}
