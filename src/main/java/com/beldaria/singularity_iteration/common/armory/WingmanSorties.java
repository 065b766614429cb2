package com.beldaria.singularity_iteration.common.armory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide sortie ledger: which wingman flies each open sortie token, and
 * which sorties have been closed.
 */
public final class WingmanSorties extends SavedData {

    /**
     * Key under which the overworld's data storage saves this ledger; changing it orphans existing
     * saves.
     */
    static final String NAME = "mio_icif_wingman_sorties";

    /** How much finished-sortie memory to keep before the oldest is dropped. */
    static final int MAX_CLOSED = 4096;

    /** The status the ledger can name. */
    public enum Status {
        /** Opened and not yet closed. */
        OPEN,
        /** Closed. */
        CLOSED,
        /** The server remembers no such flight. */
        UNKNOWN
    }

    /** Sortie token → its wingman. */
    private final Map<UUID, UUID> open = new LinkedHashMap<>();

    /** Closed sorties, oldest first. */
    private final Set<UUID> closed = new LinkedHashSet<>();

    /** A fresh ledger. */
    public WingmanSorties() {
    }

    // -----------------------------------------------------------------------

    /**
     * @param server the server (only its overworld carries the data)
     * @return the ledger, or {@code null} without a server
     */
    @Nullable
    public static WingmanSorties get(@Nullable MinecraftServer server) {
        if (server == null) {
            return null;
        }
        // Always stored on the overworld, so every dimension shares one ledger.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WingmanSorties::new, WingmanSorties::load, null), NAME);
    }

    /**
     * Record a freshly-minted sortie against its wingman.
     *
     * @param wingman the wingman about to fly it
     * @return the new sortie token
     */
    UUID open(UUID wingman) {
        UUID token = UUID.randomUUID();
        // Insertion-ordered map, so saves list open sorties in the order they were opened.
        open.put(token, wingman);
        setDirty();
        return token;
    }

    /**
     * Record an already-minted sortie token against its wingman.
     *
     * @param token   the sortie token
     * @param wingman the wingman flying it
     */
    void adopt(UUID token, UUID wingman) {
        open.put(token, wingman);
        setDirty();
    }

    /**
     * Close a sortie, forgetting the oldest closed ones beyond
     * {@link #MAX_CLOSED}.
     *
     * @param token the sortie token, or {@code null}
     */
    void close(@Nullable UUID token) {
        if (token == null) {
            return;
        }
        boolean changed = open.remove(token) != null;
        // A token re-closed after already being closed keeps its original place and triggers no
        // trimming.
        if (closed.add(token)) {
            changed = true;
            Iterator<UUID> it = closed.iterator();
            // Trimming walks from the oldest insertion, so once the set passes 4096 the earliest
            // closed tokens become UNKNOWN again.
            while (closed.size() > MAX_CLOSED && it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        if (changed) {
            setDirty();
        }
    }

    // -----------------------------------------------------------------------

    /**
     * The status of one sortie.
     *
     * @param token the sortie token
     * @return its status
     */
    public Status status(UUID token) {
        // Open is checked first, so a token that is somehow both open and closed reports OPEN.
        if (open.containsKey(token)) {
            return Status.OPEN;
        }
        return closed.contains(token) ? Status.CLOSED : Status.UNKNOWN;
    }

    /**
     * The wingman flying a sortie.
     *
     * @param token the sortie token
     * @return its wingman, or {@code null}
     */
    @Nullable
    UUID wingman(UUID token) {
        return open.get(token);
    }

    /**
     * Re-point an open sortie at a different wingman. Tokens that are not
     * open are left alone.
     *
     * @param token   the sortie
     * @param wingman its true wingman
     */
    void rebind(UUID token, UUID wingman) {
        UUID old = open.get(token);
        // Only a change of wingman marks the data dirty; unknown or closed tokens are never added
        // here.
        if (old != null && !old.equals(wingman)) {
            open.put(token, wingman);
            setDirty();
        }
    }

    /**
     * @return how many sorties are open right now
     */
    public int openCount() {
        return open.size();
    }

    // -----------------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, UUID> e : open.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("T", e.getKey());
            t.putUUID("W", e.getValue());
            list.add(t);
        }
        tag.put("Open", list);

        // Each closed token is packed as two longs, most significant first; for example, 3 tokens
        // produce a 6-long array.
        long[] bits = new long[closed.size() * 2];
        int i = 0;
        for (UUID token : closed) {
            bits[i++] = token.getMostSignificantBits();
            bits[i++] = token.getLeastSignificantBits();
        }
        tag.put("Closed", new LongArrayTag(bits));
        return tag;
    }

    /**
     * @param tag        the saved tag
     * @param registries registry lookup
     * @return the ledger read back
     */
    static WingmanSorties load(CompoundTag tag, HolderLookup.Provider registries) {
        WingmanSorties ledger = new WingmanSorties();
        for (Tag raw : tag.getList("Open", Tag.TAG_COMPOUND)) {
            // Malformed entries lacking either UUID are skipped rather than failing the whole
            // load.
            if (raw instanceof CompoundTag t && t.hasUUID("T") && t.hasUUID("W")) {
                ledger.open.put(t.getUUID("T"), t.getUUID("W"));
            }
        }
        long[] bits = tag.getLongArray("Closed");
        // Pairs are read two at a time; a trailing odd long is ignored, and closed order survives
        // the round trip.
        for (int i = 0; i + 1 < bits.length; i += 2) {
            ledger.closed.add(new UUID(bits[i], bits[i + 1]));
        }
        return ledger;
    }

}
